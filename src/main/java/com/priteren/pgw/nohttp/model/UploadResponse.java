/*
 * Response model that adds two result and message string pairs to BaseResponse, one for devices
 * and one for job record data. It has plain getters and setters and a toString that lists all
 * four.
 */
package com.priteren.pgw.nohttp.model;

public class UploadResponse extends BaseResponse {

    private String deviceResult;

    private String deviceMessage;

    private String jobRecordDataResult;

    private String jobRecordDataMessage;

    public String getDeviceResult() {
        return deviceResult;
    }

    public void setDeviceResult(String deviceResult) {
        this.deviceResult = deviceResult;
    }

    public String getDeviceMessage() {
        return deviceMessage;
    }

    public void setDeviceMessage(String deviceMessage) {
        this.deviceMessage = deviceMessage;
    }

    public String getJobRecordDataResult() {
        return jobRecordDataResult;
    }

    public void setJobRecordDataResult(String jobRecordDataResult) {
        this.jobRecordDataResult = jobRecordDataResult;
    }

    public String getJobRecordDataMessage() {
        return jobRecordDataMessage;
    }

    public void setJobRecordDataMessage(String jobRecordDataMessage) {
        this.jobRecordDataMessage = jobRecordDataMessage;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so a null field prints as 'null'. For example,
        // deviceResult "ok" with the rest null gives UploadResponse{deviceResult='ok',
        // deviceMessage='null', and so on.
        return "UploadResponse{" +
                "deviceResult='" + deviceResult + '\'' +
                ", deviceMessage='" + deviceMessage + '\'' +
                ", jobRecordDataResult='" + jobRecordDataResult + '\'' +
                ", jobRecordDataMessage='" + jobRecordDataMessage + '\'' +
                '}';
    }
}
