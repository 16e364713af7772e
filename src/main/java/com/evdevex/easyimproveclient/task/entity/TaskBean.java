/*
 * JSON-mapped summary row returned by createTask and getUserTaskSummary, holding counts and a
 * finish rate for each id.
 */
package com.evdevex.easyimproveclient.task.entity;

import com.evdevex.easyimproveclient.common.enyity.BaseBean;

import org.quatetix.library.json.JsonColunm;

public class TaskBean extends BaseBean{
    @JsonColunm(name = "id")
    public Integer id;

    @JsonColunm(name = "responsibleCount")
    public Long responsibleCount;

    @JsonColunm(name = "overdueCount")
    public Long overdueCount;

    @JsonColunm(name = "finishedCount")
    public Long finishedCount;

    /**
     * The finish rate is kept as received text, not as a number.
     */
    @JsonColunm(name = "finishRate")
    public String finishRate;
}
