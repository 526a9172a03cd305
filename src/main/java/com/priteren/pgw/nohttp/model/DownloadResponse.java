/*
 * Response model that adds a list of job record data to BaseResponse; toString prints the list
 * through the list's own toString.
 */
package com.priteren.pgw.nohttp.model;

import com.priteren.pgw.appportal.model.GaugeJobRecordData;
import com.google.gson.annotations.Expose;

import java.util.List;

public class DownloadResponse extends BaseResponse {

    @Expose
    private List<GaugeJobRecordData> jobRecordDataList;

    public List<GaugeJobRecordData> getJobRecordDataList() {
        return jobRecordDataList;
    }

    public void setJobRecordDataList(List<GaugeJobRecordData> jobRecordDataList) {
        this.jobRecordDataList = jobRecordDataList;
    }

    @Override
    public String toString() {
        return "DownloadResponse{" +
                "jobRecordDataList=" + jobRecordDataList +
                '}';
    }
}
