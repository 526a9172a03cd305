/*
 * Serializable data holder for one exported record: it carries the device identity (MAC, type
 * code, device ID, name), the job name and time span, the pressure and temperature unit codes, the
 * sampled data and the names of the chart images already written. It has no logic; every accessor
 * reads or writes one field directly. Because it is Serializable, it can only be written as a
 * whole while both lists and their elements are serializable too.
 */
package com.priteren.pgw.reporting.model;

import com.priteren.pgw.ble.model.BleRecordDataModelDto;

import java.io.Serializable;
import java.util.List;

/**
 * 导出列表的一行：记录的设备信息、时间段、单位、采样数据和已保存的图表文件名（不含 .png）
 */
public class ChartDataModel implements Serializable {
    /**
     * Record identifier; 0 until set.
     */
    private int recordDataId;
    private String mac;
    private int deviceType;
    private String deviceId;
    private String name;
    /**
     * Start and end are kept as text exactly as set; nothing here parses, validates or orders
     * them.
     */
    private String startTime;
    private String endTime;
    private String jobName;
    /**
     * Unit codes are plain ints; this class applies no mapping or range check to them.
     */
    private int pressureUnit;
    private int temperatureUnit;
    /**
     * The setter stores the caller's list reference, so later changes to that list show through
     * this object.
     */
    private List<BleRecordDataModelDto> bleRecordDataModelDtoList;
    /**
     * Same reference semantics as the sample list; null until set.
     */
    private List<String> chartFiles;

    public int getRecordDataId() {
        return recordDataId;
    }

    public void setRecordDataId(int recordDataId) {
        this.recordDataId = recordDataId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public int getPressureUnit() {
        return pressureUnit;
    }

    public void setPressureUnit(int pressureUnit) {
        this.pressureUnit = pressureUnit;
    }

    public int getTemperatureUnit() {
        return temperatureUnit;
    }

    public void setTemperatureUnit(int temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public List<BleRecordDataModelDto> getBleRecordDataModelDtoList() {
        return bleRecordDataModelDtoList;
    }

    public void setBleRecordDataModelDtoList(List<BleRecordDataModelDto> bleRecordDataModelDtoList) {
        this.bleRecordDataModelDtoList = bleRecordDataModelDtoList;
    }

    public List<String> getChartFiles() {
        return chartFiles;
    }

    public void setChartFiles(List<String> chartFiles) {
        this.chartFiles = chartFiles;
    }
}
