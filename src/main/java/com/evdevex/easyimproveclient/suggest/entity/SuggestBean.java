/*
 * One ranking row from the department and user ranking calls, holding JSON-mapped counts, points
 * and rates.
 */
package com.evdevex.easyimproveclient.suggest.entity;

import com.evdevex.easyimproveclient.common.enyity.BaseBean;

import org.quatetix.library.json.JsonColunm;

public class SuggestBean extends BaseBean {

    @JsonColunm(name = "employeeId")
    public String employeeId;
    @JsonColunm(name = "kaizenCount")
    public Integer kaizenCount;
    @JsonColunm(name = "point")
    public Integer point;
    /**
     * finishRate and perCapita arrive as strings, while the finished and total counts are Long and
     * kaizenCount is Integer.
     */
    @JsonColunm(name = "finishRate")
    public String finishRate;
    @JsonColunm(name = "finishedKaizenCount")
    public Long finishedKaizenCount;

    @JsonColunm(name = "id")
    public Integer id;
    @JsonColunm(name = "perCapita")
    public String perCapita;


    @JsonColunm(name = "totalKaizenCount")
    public Long totalKaizenCount;

    /**
     * Not mapped from JSON and not set in this class; as primitive doubles they stay 0.0 until
     * some caller assigns them.
     */
    public double temperCapita;
    public double temfinishRate;

    public Long getTotalKaizenCount() {
        return totalKaizenCount;
    }

    public Long getFinishedKaizenCount() {
        return finishedKaizenCount;
    }

    public String getFinishRate() {
        return finishRate;
    }


    /**
     * Spelled getPerCapitat; it returns perCapita unchanged.
     */
    public String getPerCapitat() {
        return perCapita;
    }
}
