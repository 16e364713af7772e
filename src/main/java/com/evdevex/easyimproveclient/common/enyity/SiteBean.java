/*
 * Holds a site's name and Integer companyId, managerId, id and adminId, each tagged with a
 * same-named JsonColunm key.
 */
package com.evdevex.easyimproveclient.common.enyity;

import org.quatetix.library.json.JsonColunm;

public class SiteBean {

    @JsonColunm(name = "name")
    public String name;

    @JsonColunm(name = "companyId")
    public Integer companyId;

    @JsonColunm(name = "managerId")
    public Integer managerId;

    @JsonColunm(name = "id")
    public Integer id;

    @JsonColunm(name = "adminId")
    public Integer adminId;
}
