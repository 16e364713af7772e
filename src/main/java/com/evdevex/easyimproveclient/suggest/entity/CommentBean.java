/*
 * Holds one comment parsed from JSON, each field bound by JsonColunm to the key of the same name;
 * SuggestDetailBean carries a list of these.
 */
package com.evdevex.easyimproveclient.suggest.entity;

import com.evdevex.easyimproveclient.common.enyity.BaseBean;

import org.quatetix.library.json.JsonColunm;

public class CommentBean extends BaseBean {

    @JsonColunm(name = "content")
    public String content;

    @JsonColunm(name = "createTime")
    public Long createTime;

    @JsonColunm(name = "creatorId")
    public Long creatorId;

    /**
     * Integer here, matching the Integer id that deleteComments takes.
     */
    @JsonColunm(name = "id")
    public Integer id;

}
