/*
 * Holds account data as public fields on top of BaseBean, each tagged with a JsonColunm key that
 * matches its field name.
 */
package com.evdevex.easyimproveclient.account.entity;

import com.evdevex.easyimproveclient.common.enyity.BaseBean;

import org.quatetix.library.json.JsonColunm;

public class AccountBean extends BaseBean {
    @JsonColunm(name = "authCode")
    public String authCode;
    @JsonColunm(name = "clientRefreshAuthCodeInterval")
    public Integer clientRefreshAuthCodeInterval;
    @JsonColunm(name = "validTime")
    public Long validTime;
    @JsonColunm(name = "hostAddress")
    public String hostAddress;
    /**
     * This key keeps the capital C of the field name, unlike the camel-case keys above.
     */
    @JsonColunm(name = "CompanyName")
    public String CompanyName;
}
