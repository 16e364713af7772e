/*
 * Holds a company's name, id and managerId, each field tagged with a same-named JsonColunm key.
 */
package com.evdevex.easyimproveclient.common.enyity;

import org.quatetix.library.json.JsonColunm;

public class CompanyBean{

    @JsonColunm(name = "name")
    public String name;
    @JsonColunm(name = "id")
    public Integer id;
    @JsonColunm(name = "managerId")
    public Integer managerId;

}
