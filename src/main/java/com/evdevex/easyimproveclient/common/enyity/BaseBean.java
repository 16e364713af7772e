/*
 * Holds a nullable Long modifyTime read under the JSON key modifyTime.
 */
package com.evdevex.easyimproveclient.common.enyity;

import org.quatetix.library.json.JsonColunm;

public class BaseBean {
    @JsonColunm(name = "modifyTime")
    public Long modifyTime;
}
