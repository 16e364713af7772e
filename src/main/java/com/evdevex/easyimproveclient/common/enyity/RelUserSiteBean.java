/*
 * Links a user to a site through a pair of Integer ids.
 */
package com.evdevex.easyimproveclient.common.enyity;

import org.quatetix.library.json.JsonColunm;

public class RelUserSiteBean {
    @JsonColunm(name = "userId")
    public Integer userId;
    @JsonColunm(name = "siteId")
    public Integer siteId;
}
