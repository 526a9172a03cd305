/*
 * Middle level of the nested job data: one BaseGaugeJobInfo with its GaugeRecordData entries, each
 * pairing a BaseGaugeRecordInfo with its readings. The setters keep the references they are given,
 * and nothing checks that the records' jobid matches the job.
 */
package com.priteren.pgw.appportal.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class GaugeJobRecordData implements Serializable {

    @Expose
    private BaseGaugeJobInfo gaugeJobInfo;

    @Expose
    private List<GaugeRecordData> gaugeRecordDataList;


    public BaseGaugeJobInfo getGaugeJobInfo() {
        return gaugeJobInfo;
    }

    public void setGaugeJobInfo(BaseGaugeJobInfo gaugeJobInfo) {
        this.gaugeJobInfo = gaugeJobInfo;
    }

    public List<GaugeRecordData> getGaugeRecordDataList() {
        return gaugeRecordDataList;
    }

    public void setGaugeRecordDataList(List<GaugeRecordData> gaugeRecordDataList) {
        this.gaugeRecordDataList = gaugeRecordDataList;
    }
}
