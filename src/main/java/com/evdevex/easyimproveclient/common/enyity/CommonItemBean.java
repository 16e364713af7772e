/*
 * Pairs a name string with an Integer id, both tagged by JsonColunm.
 */
package com.evdevex.easyimproveclient.common.enyity;

import org.quatetix.library.json.JsonColunm;

public class CommonItemBean {


    @JsonColunm(name = "name")
    public String name;
    @JsonColunm(name = "id")
    public Integer id;
}
