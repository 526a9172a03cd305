/*
 * Pairs one BaseGaugeRecordInfo with its list of BaseGaugeDataInfo readings, forming the inner
 * level beneath GaugeJobRecordData. Nothing checks that each reading's recordid matches the
 * record, and the list reference is kept as given.
 */
package com.priteren.pgw.appportal.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class GaugeRecordData implements Serializable {

    @Expose
    private BaseGaugeRecordInfo gaugeRecordInfo;

    @Expose
    private List<BaseGaugeDataInfo> dataList;

    public BaseGaugeRecordInfo getGaugeRecordInfo() {
        return gaugeRecordInfo;
    }

    public void setGaugeRecordInfo(BaseGaugeRecordInfo gaugeRecordInfo) {
        this.gaugeRecordInfo = gaugeRecordInfo;
    }

    public List<BaseGaugeDataInfo> getDataList() {
        return dataList;
    }

    public void setDataList(List<BaseGaugeDataInfo> dataList) {
        this.dataList = dataList;
    }
}
