/*
 * Outermost wrapper: a jobRecordDataList of GaugeJobRecordData, each holding a job and its
 * records, so many jobs travel as one serialized object; the list is null until set.
 */
package com.priteren.pgw.appportal.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class GaugeJobRecordDataList implements Serializable {

    @Expose
    private List<GaugeJobRecordData> jobRecordDataList;

    public List<GaugeJobRecordData> getJobRecordDataList() {
        return jobRecordDataList;
    }

    public void setJobRecordDataList(List<GaugeJobRecordData> jobRecordDataList) {
        this.jobRecordDataList = jobRecordDataList;
    }
}
