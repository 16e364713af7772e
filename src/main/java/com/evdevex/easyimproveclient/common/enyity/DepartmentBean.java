/*
 * Holds a department's name plus Integer siteId, managerId and id, each tagged with a same-named
 * JsonColunm key.
 */
package com.evdevex.easyimproveclient.common.enyity;

import org.quatetix.library.json.JsonColunm;

public class DepartmentBean {

    @JsonColunm(name = "siteId")
    public Integer siteId;
    @JsonColunm(name = "name")
    public String name;
    @JsonColunm(name = "managerId")
    public Integer managerId;
    @JsonColunm(name = "id")
    public Integer id;

}
