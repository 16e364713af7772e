/*
 * Links a user to a work center through a pair of Integer ids.
 */
package com.evdevex.easyimproveclient.common.enyity;

import org.quatetix.library.json.JsonColunm;

public class RelUserWorkCenterBean {
    @JsonColunm(name = "userId")
    public Integer userId;
    @JsonColunm(name = "workCenterId")
    public Integer workCenterId;
}
