/*
 * Collects app-wide constants: names for the stored account, register and metadata files, and
 * paths on external storage. It also holds result codes and integer ids that pick edit, list and
 * add-task fragments. Two status enums turn numeric status codes into Chinese labels through
 * getEnum, which falls back to the UNKNOW label.
 */
package com.evdevex.easyimproveclient.constants;

import android.os.Environment;

public final class Constants {
    public static final String LAUNCHPAGE_SHOWSETTING = "com.evdevex.easyimproveclient.launchpage";
    public static final String ACCOUNT_FILE_PATH = "com.evdevex.easyimproveclient.account";
    public static final String REGISTER_FILE_PATH = "com.evdevex.easyimproveclient.register";
    public static final String ACCOUNTINFO_FILE_PATH = "com.evdevex.easyimproveclient.account_info";
    public static final String ACCOUNT_FILE_PATH_ROLELIST = "com.evdevex.easyimproveclient.account_roleList";
    public static final String ACCOUNT_FILE_PATH_USERWORKCENTERLIST = "com.evdevex.easyimproveclient.account_userWorkCenterList";
    /**
     * Resolved once, when Constants is first loaded, as a fixed subfolder of the external storage
     * root; zipPath below is that root itself.
     */
    public static final String PICTURE_SAVE_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/easyimproveclient/savemap";
    public static final String ACCOUNT_METEDATABEAN_PATH = "com.evdevex.easyimproveclient.meteDataBean";
    public static final String  zipPath=Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Exactly 9/16 as a double, so 1600 multiplied by it gives 900.0.
     */
    public static final double IMAGE_PROPORTION = 0.5625;
    /**
     * OK and PROBLEM_EditFragment both equal 1, so result codes and fragment ids can only be told
     * apart within their own group.
     */
    public static final int FAIL = -1;
    public static final int OK = 1;
    /**
     * Edit fragment ids run from 1 to 7 and MyAccountFragment is 8. List fragment ids start at
     * 101, add-task ids at 201 and the last group at 1001, so each group keeps its own range.
     */
    public static final int PROBLEM_EditFragment = 1;
    public static final int SUGGEST_EditFragment = 2;
    public static final int TASKDESCRIBE_EditFragment = 3;

    public static final int finishedDescription_EditFragment = 4;
    public static final int validreason_EditFragment = 5;
    public static final int assignComment_EditFragment = 6;
    public static final int finishsituation_EditFragment = 7;


    public static final int MyAccountFragment = 8;

    public static final int TASKDEPART_ListFragment = 101;
    public static final int TASKAREA_ListFragment = 102;
    public static final int PRIORITY_ListFragment = 103;
    public static final int valid_ListFragment = 104;

    public static final int point_ListFragment= 105;
    public static final int cancel_ListFragment = 106;
    public static final int finishok_ListFragment = 107;
    public static final int outstanding_ListFragment = 108;
    public static final int assigneeId_ListFragment = 109;


    public static final int TaskFragment_AddTaskFragment = 201;
    public static final int SuggestFragment_AddTaskFragment = 202;

    public static final int watch_word = 1001;
    public static final int email = 1002;
    public static final int tv_change_user_pwd = 1003;

    /**
     * Codes are not contiguous: 2, 3, 4 and 8, with -1 kept for UNKNOW.
     */
    public enum TaskStatus {
        ASSIGNING(2, "待指派"),
        ASSIGNED(3, "已指派"),
        OVER(4, "已完成"),
        CANCEED(8, "已取消"),
        UNKNOW(-1, "未知");

        TaskStatus(int code, String name) {
            this.code = code;
            this.name = name;
        }

        public int code;
        public String name;

        /**
         * Scans values() in declaration order and returns the label of the first match. A code
         * with no match, such as 5, returns the UNKNOW label, and -1 returns it too by matching
         * UNKNOW directly.
         */
        public static String getEnum(int code) {
            for (TaskStatus resultCode : values()) {
                if (resultCode.code == code) {
                    return resultCode.name;
                }
            }
            return UNKNOW.name;
        }
    }

    /**
     * Follows the same pattern as TaskStatus, adds states for codes 1 and 9, and keeps the same -1
     * fallback.
     */
    public enum KaizenStatus {
        CHECKING(1, "待审核"),
        ASSIGNING(2, "待指派"),
        ASSIGNED(3, "已指派"),
        OVER(4, "已完成"),
        CANCEED(8, "已取消"),
        VAIN(9, "无效"),
        UNKNOW(-1, "未知");

        KaizenStatus(int code, String name) {
            this.code = code;
            this.name = name;
        }

        public int code;
        public String name;

        /**
         * Looks up labels the same way as TaskStatus.getEnum, so code 7, for example, has no match
         * and yields the UNKNOW label.
         */
        public static String getEnum(int code) {
            for (KaizenStatus resultCode : values()) {
                if (resultCode.code == code) {
                    return resultCode.name;
                }
            }
            return UNKNOW.name;
        }
    }
}
