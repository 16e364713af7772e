/*
 * Static lookups over two shared sources from the AccountController singleton: the metadata bean
 * (sites, departments, work centers, users, priorities, kaizen types, permissions and role links)
 * and the current user. Each lookup fetches these sources again on every access and scans the
 * relevant list linearly, returning the first entry whose id matches. When nothing matches or the
 * metadata bean is null, a lookup returns an empty string, null or an empty list instead. Several
 * methods build on one another: the assignee list resolves each user through getUserBean and
 * getUserDepartmentName, which in turn calls getDepartmentName. A small string helper for
 * picture-slot operations sits alongside.
 */
package com.evdevex.easyimproveclient.util;

import android.content.Context;

import com.evdevex.easyimproveclient.account.controller.AccountController;
import com.evdevex.easyimproveclient.common.enyity.CommonItemBean;
import com.evdevex.easyimproveclient.common.enyity.DepartmentBean;
import com.evdevex.easyimproveclient.common.enyity.KaizenTypeBean;
import com.evdevex.easyimproveclient.common.enyity.PermissionBean;
import com.evdevex.easyimproveclient.common.enyity.RelRolePermissionBean;
import com.evdevex.easyimproveclient.common.enyity.RelUserDepartmentBean;
import com.evdevex.easyimproveclient.common.enyity.SiteBean;
import com.evdevex.easyimproveclient.common.enyity.TaskPriorityBean;
import com.evdevex.easyimproveclient.common.enyity.UserBean;
import com.evdevex.easyimproveclient.common.enyity.WorkCenterBean;
import com.evdevex.easyimproveclient.usercenter.entity.UserDepartmentBean;

import java.util.ArrayList;
import java.util.List;

import org.quatetix.library.util.StringUtil;

/**
 * IMPROVE工具类
 */
public class EasyImproveUtil {

    //判断用户有无指定权限
    public static boolean havePermission(Context mContext, String permissionName){
        // The metadata bean and both of its lists must be present before the lookup chain below
        // can run; if any of them is missing, the user has no permission.
        if(AccountController.getInstance().getCurrentMeteDataBean(mContext) == null
                || AccountController.getInstance().getCurrentMeteDataBean(mContext).permissionList == null
                || AccountController.getInstance().getCurrentMeteDataBean(mContext).relRolePermissionList == null){
            return false;
        }

        // Step one maps the permission name to its id; only the first permission with that name is
        // used, and names are compared case-sensitively.
        Integer cpermissionId = null;
        for(int i = 0;i<AccountController.getInstance().getCurrentMeteDataBean(mContext).permissionList.size();i++){
            PermissionBean bean = AccountController.getInstance().getCurrentMeteDataBean(mContext).permissionList.get(i);
            if(bean.name.equals(permissionName)){
                cpermissionId = bean.id;
                break;
            }
        }
        // An unknown permission name yields false rather than an exception.
        if(cpermissionId == null){
            return false;
        }

        // Step two collects every role linked to that permission id; a role is added again if the
        // link list repeats it.
        List<Integer> roleIdList = new ArrayList<Integer>();
        //收集拥有该permissionId的角色
        for(int i = 0;i<AccountController.getInstance().getCurrentMeteDataBean(mContext).relRolePermissionList.size();i++){
            RelRolePermissionBean rolePermissionBean = AccountController
                    .getInstance().getCurrentMeteDataBean(mContext).relRolePermissionList.get(i);
            // Values are unboxed before comparing because == on two Integer objects compares
            // references, which can differ for equal values outside the small cached range.
            if(rolePermissionBean.permissionId.intValue() == cpermissionId.intValue()){
                roleIdList.add(rolePermissionBean.roleId);
            }
        }
        // No role grants the permission, so no user can hold it.
        if(roleIdList.size() <= 0){
            return false;
        }

        // Step three grants the permission as soon as any collected role is in the current user's
        // role list.
        for(int i = 0;i<roleIdList.size();i++) {

            Integer roleId = roleIdList.get(i);
            // A user without a role list is skipped for each role, so the loop ends in false.
            if (AccountController.getInstance().getCurrentUser(mContext).roleList == null) {
                continue;
            }
            // contains compares boxed ids by value: with permission 7 linked to roles 2 and 5 and
            // a user whose roles are [5], the second pass returns true.
            if (AccountController.getInstance().getCurrentUser(mContext).roleList.contains(roleId)) {
                return true;
            }

        }


        return false;
    }

    //根据siteId取站点名称
    public static String getSiteName(Context mContext,Integer siteId){
        // A site name is found by scanning siteList for the first matching id; without a metadata
        // bean the scan is skipped.
        if(AccountController.getInstance().getCurrentMeteDataBean(mContext) != null) {
            for (int i = 0; i < AccountController.getInstance()
                    .getCurrentMeteDataBean(mContext).siteList.size(); i++) {

                SiteBean bean =AccountController.getInstance().getCurrentMeteDataBean(mContext).siteList.get(i);
                if (bean.id.intValue() == siteId.intValue()) {
                    return bean.name;
                }
            }
        }
        // An empty string, not null, marks an unknown site, so callers can display the result
        // directly.
        return "";
    }

    //根据departmentId取部门名称
    public static String getDepartmentName(Context mContext,Integer departmentId){
        // Same scan as getSiteName, run over departmentList; an unknown id also gives an empty
        // string.
        if(AccountController.getInstance().getCurrentMeteDataBean(mContext) != null){
            for(int i = 0;i<AccountController.getInstance().getCurrentMeteDataBean(mContext).departmentList.size();i++){
                DepartmentBean bean = AccountController.getInstance().getCurrentMeteDataBean(mContext).departmentList.get(i);
                if(bean.id.intValue() == departmentId.intValue()){
                    return bean.name;
                }
            }
        }
        return "";
    }

    //根据workCenterId取work center名称
    public static String getWorkCenterName(Context mContext,Integer workCenterId){
        // Same scan again, run over workCenterList.
        if(AccountController.getInstance().getCurrentMeteDataBean(mContext) != null){
            for(int i = 0;i<AccountController.getInstance().getCurrentMeteDataBean(mContext).workCenterList.size();i++){
                WorkCenterBean bean = AccountController.getInstance().getCurrentMeteDataBean(mContext).workCenterList.get(i);
                if(bean.id.intValue() == workCenterId.intValue()){
                    return bean.name;
                }
            }
        }
        return "";
    }

    //根据userId取UserBean
    public static UserBean getUserBean(Context mContext,Long userId){
        if(AccountController.getInstance().getCurrentMeteDataBean(mContext) != null){
            for(int i = 0;i<AccountController.getInstance().getCurrentMeteDataBean(mContext).userList.size();i++){
                UserBean bean = AccountController.getInstance().getCurrentMeteDataBean(mContext).userList.get(i);
                // Ids are compared as long values here because user ids are Long.
                if(bean.id.longValue() == userId.longValue()){
                    return bean;
                }
            }
        }
        // Null signals an unknown user or absent metadata, so callers must check the result before
        // reading its fields.
        return null;
    }

    /**
     * The int overload widens the id and delegates, so a user whose id is 42 is found by either 42
     * or 42L.
     */
    public static UserBean getUserBean(Context mContext,int userId){
        return getUserBean(mContext,(long)userId);
    }

    //根据id取TaskPriorityBean
    public static TaskPriorityBean getTaskPriorityBean(Context mContext,Integer priorityId){
        // The priority lookup returns the whole bean, or null when metadata is absent or no id
        // matches.
        if(AccountController.getInstance().getCurrentMeteDataBean(mContext) != null){
            for(int i = 0;i<AccountController.getInstance().getCurrentMeteDataBean(mContext).priorityList.size();i++){
                TaskPriorityBean bean = AccountController.getInstance().getCurrentMeteDataBean(mContext).priorityList.get(i);
                if(bean.id.intValue() == priorityId.intValue()){
                    return bean;
                }
            }
        }
        return null;
    }

    //根据id取KaizenTypeBean
    public static KaizenTypeBean getKaizenTypeBean(Context mContext,Integer kaizenTypeId){
        // The kaizen type lookup follows the same rules as the priority lookup above.
        if(AccountController.getInstance().getCurrentMeteDataBean(mContext) != null){
            for(int i = 0;i<AccountController.getInstance().getCurrentMeteDataBean(mContext).kaizenTypeList.size();i++){
                KaizenTypeBean bean = AccountController.getInstance().getCurrentMeteDataBean(mContext).kaizenTypeList.get(i);
                if(bean.id.intValue() == kaizenTypeId.intValue()){
                    return bean;
                }
            }
        }
        return null;
    }


    /**
     * Collects the site id from each of the current user's user-department rows, in list order.
     * Duplicates are kept, so a user in two departments of one site yields that site id twice. An
     * absent user or list gives an empty list, never null.
     */
    public static List<Integer> getUserSiteIdList(Context mContext){
        List<Integer> l = new ArrayList<Integer>();
        if(AccountController.getInstance().getCurrentUser(mContext) != null){
            if(AccountController.getInstance().getCurrentUser(mContext).userDepartmentList != null) {
                for(int i = 0;i<AccountController.getInstance().getCurrentUser(mContext).userDepartmentList.size();i++){
                    UserDepartmentBean bean = AccountController.getInstance().getCurrentUser(mContext).userDepartmentList.get(i);

                    l.add(bean.siteId);
                }
            }
        }
        return l;
    }

    /**
     * Same walk as getUserSiteIdList, but it takes the department id from each row.
     */
    public static List<Integer> getUserDepartmenteIdList(Context mContext){
        List<Integer> l = new ArrayList<Integer>();
        if(AccountController.getInstance().getCurrentUser(mContext) != null){
            if(AccountController.getInstance().getCurrentUser(mContext).userDepartmentList != null) {
                for (int i = 0; i < AccountController.getInstance().getCurrentUser(mContext).userDepartmentList.size(); i++) {
                    UserDepartmentBean bean = AccountController.getInstance().getCurrentUser(mContext).userDepartmentList.get(i);

                    l.add(bean.departmentId);
                }
            }
        }
        return l;
    }

    /**
     * Same walk again, taking the work center id from each row, so position i in all three lists
     * comes from the same row.
     */
    public static List<Integer> getUserworkCenterIdList(Context mContext){
        List<Integer> l = new ArrayList<Integer>();
        if(AccountController.getInstance().getCurrentUser(mContext) != null){
            if(AccountController.getInstance().getCurrentUser(mContext).userDepartmentList != null) {
                for (int i = 0; i < AccountController.getInstance().getCurrentUser(mContext).userDepartmentList.size(); i++) {
                    UserDepartmentBean bean = AccountController.getInstance().getCurrentUser(mContext).userDepartmentList.get(i);

                    l.add(bean.workCenterId);
                }
            }
        }
        return l;
    }

    //根据部门ID 取部门下面的workcenter
    public static List<WorkCenterBean> getWorkCenterInDepartmenteList(Context mContext,Integer departmentId){
        // Keeps the work centers whose departmentId equals the given id, in their original order;
        // a null list or missing metadata gives an empty result.
        List<WorkCenterBean> l = new ArrayList<WorkCenterBean>();
        if(AccountController.getInstance().getCurrentMeteDataBean(mContext) != null
                && AccountController.getInstance().getCurrentMeteDataBean(mContext).workCenterList != null){

            for(int i = 0;i<AccountController.getInstance().getCurrentMeteDataBean(mContext).workCenterList.size();i++){
                WorkCenterBean workCenterBean = AccountController
                        .getInstance().getCurrentMeteDataBean(mContext).workCenterList.get(i);
                if(workCenterBean.departmentId.intValue() == departmentId.intValue()){
                    l.add(workCenterBean);
                }
            }
        }
        return l;
    }

    //根据userID 取user 所属部门
    public static String getUserDepartmentName(Context mContext,Integer userId){

        // Only the first user-department link for the user is used, so a user in several
        // departments shows only the first department's name.
        RelUserDepartmentBean relUserDepartmentBean = null;
        if(AccountController.getInstance().getCurrentMeteDataBean(mContext) != null){
            for(int i = 0;i<AccountController.getInstance().getCurrentMeteDataBean(mContext).relUserDepartmentList.size();i++){
                RelUserDepartmentBean bean = AccountController
                        .getInstance().getCurrentMeteDataBean(mContext).relUserDepartmentList.get(i);
                if(bean.userId.intValue() == userId.intValue()){
                    relUserDepartmentBean = bean;
                    break;
                }
            }
        }

        // The result is empty when no link exists; otherwise it is the department name, which is
        // itself empty if the department id is not in departmentList.
        return relUserDepartmentBean == null ? "" : getDepartmentName(mContext,relUserDepartmentBean.departmentId);

    }

    /**
     * Builds one selectable item per user in the metadata user list. Each item has the user id
     * narrowed to int and a label made of the display name, four spaces and the department name.
     */
    public static List<CommonItemBean> getAssigneeList(Context mContext, String permission, Integer id){
        List<CommonItemBean> commonItemBeanList = new ArrayList<>();
        for(UserBean userBean:AccountController.getInstance().getCurrentMeteDataBean(mContext).userList){
            CommonItemBean commonItemBean = new CommonItemBean();
            commonItemBean.id = userBean.id.intValue();
            // The employee name is preferred; when StringUtil reports it null or empty, the user's
            // name field is used instead. Each user is looked up again by its own id, which
            // returns the first user with that id.
            if(!StringUtil.isNULL(EasyImproveUtil.getUserBean(mContext,userBean.id).employeeName)){
                commonItemBean.name = EasyImproveUtil.getUserBean(mContext,userBean.id).employeeName + "    " + EasyImproveUtil.getUserDepartmentName(mContext,userBean.id.intValue());
            }else {
                commonItemBean.name = EasyImproveUtil.getUserBean(mContext,userBean.id).name + "    " + EasyImproveUtil.getUserDepartmentName(mContext,userBean.id.intValue());
            }
            commonItemBeanList.add(commonItemBean);
        }
        return commonItemBeanList;
    }

    /**
     * A picture-slot operation ("aN:file", "mN:file" or "dN") as it was before a submit placed a
     * new file in it: an add is dropped, a replace is a delete again, and a delete stays.
     */
    public static String undoSlot(String op) {
        // An add did not exist before the submit, so it becomes the empty string; an empty op also
        // falls through to the last line and comes back unchanged as empty.
        if (op.startsWith("a")) {
            return "";
        }
        // Only the one character after the letter is kept, so 'm3:photo.jpg' becomes 'd3', while a
        // delete such as 'd2' is returned as is.
        return op.startsWith("m") ? "d" + op.charAt(1) : op;
    }

}
