/*
 * One role entry: a name and an Integer id tagged by JsonColunm.
 */
package com.evdevex.easyimproveclient.common.enyity;

import org.quatetix.library.json.JsonColunm;

public class RoleBean {
    @JsonColunm(name = "name")
    public String name;
    @JsonColunm(name = "id")
    public Integer id;

}
