/*
 * Links a role to a permission through a pair of Integer ids.
 */
package com.evdevex.easyimproveclient.common.enyity;

import org.quatetix.library.json.JsonColunm;

public class RelRolePermissionBean {
    @JsonColunm(name = "permissionId")
    public Integer permissionId;
    @JsonColunm(name = "roleId")
    public Integer roleId;
}
