/*
 * Holds a work center's name plus Integer departmentId, managerId and id, each tagged with a
 * same-named JsonColunm key.
 */
package com.evdevex.easyimproveclient.common.enyity;

import org.quatetix.library.json.JsonColunm;

public class WorkCenterBean {

    @JsonColunm(name = "departmentId")
    public Integer departmentId;
    @JsonColunm(name = "name")
    public String name;
    @JsonColunm(name = "managerId")
    public Integer managerId;
    @JsonColunm(name = "id")
    public Integer id;
}
