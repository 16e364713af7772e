/*
 * Holds one user's profile strings and a Long id, each read under its JsonColunm key.
 */
package com.evdevex.easyimproveclient.common.enyity;

import org.quatetix.library.json.JsonColunm;

public class UserBean {
    @JsonColunm(name = "status")
    public String status;
    @JsonColunm(name = "watchword")
    public String watchword;
    @JsonColunm(name = "employeeId")
    public String employeeId;
    @JsonColunm(name = "employeeName")
    public String employeeName;
    /**
     * The JSON key photo fills a field named photoPath, so the key and the field name differ here.
     */
    @JsonColunm(name = "photo")
    public String photoPath;
    @JsonColunm(name = "thumb_photo")
    public String thumb_photo;
    @JsonColunm(name = "name")
    public String name;
    /**
     * id is Long, unlike the Integer userId in the link beans.
     */
    @JsonColunm(name = "id")
    public Long id;
    @JsonColunm(name = "jobTitle")
    public String jobTitle;

    /**
     * Lists every field except watchword, quoting the string values.
     */
    @Override
    public String toString() {
        return "UserBean{" +
               "id=" + id +
               ", status='" + status + '\'' +
               ", employeeId='" + employeeId + '\'' +
               ", employeeName='" + employeeName + '\'' +
               ", photoPath='" + photoPath + '\'' +
               ", thumb_photo='" + thumb_photo + '\'' +
               ", name='" + name + '\'' +
               ", jobTitle='" + jobTitle + '\'' +
               '}';
    }
}
