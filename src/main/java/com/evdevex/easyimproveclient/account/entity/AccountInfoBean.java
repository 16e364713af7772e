/*
 * Login name, password and auth code that a successful login saves under ACCOUNTINFO_FILE_PATH.
 */
package com.evdevex.easyimproveclient.account.entity;

import org.quatetix.library.json.JsonColunm;

public class AccountInfoBean {
    @JsonColunm(name = "name")
    public String name;
    @JsonColunm(name = "pwd")
    public String pwd;
    @JsonColunm(name = "authCode")
    public String authCode;
}
