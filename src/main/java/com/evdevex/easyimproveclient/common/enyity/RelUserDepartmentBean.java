/*
 * Links a user to a department through a pair of Integer ids.
 */
package com.evdevex.easyimproveclient.common.enyity;

import org.quatetix.library.json.JsonColunm;

public class RelUserDepartmentBean {
    @JsonColunm(name = "userId")
    public Integer userId;
    @JsonColunm(name = "departmentId")
    public Integer departmentId;

    /**
     * Prints both ids, showing null for a missing one.
     */
    @Override
    public String toString() {
        return "RelUserDepartmentBean{" +
               "userId=" + userId +
               ", departmentId=" + departmentId +
               '}';
    }
}
