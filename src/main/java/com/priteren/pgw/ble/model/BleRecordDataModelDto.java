/*
 * Holds one stored reading from a Bluetooth device as plain values: the device mac, the record
 * time as text, and pressure and temperature as floats, each with an integer unit code.
 * BlueToothDataModel carries a list of these together with a record count.
 */
package com.priteren.pgw.ble.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class BleRecordDataModelDto implements Serializable {
    @Expose
    private String mac;

    /**
     * Kept as text and never parsed here, so its format is whatever the producer wrote.
     */
    @Expose
    private String recordTime; //记录时间



    @Expose
    private float pressure; //压力
    @Expose
    private int pressureUnit; //压力单位
    @Expose
    private float temperature; //温度
    @Expose
    private int temperUnit; //温度单位

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public float getPressure() {
        return pressure;
    }

    public void setPressure(float pressure) {
        this.pressure = pressure;
    }

    public int getPressureUnit() {
        return pressureUnit;
    }

    public void setPressureUnit(int pressureUnit) {
        this.pressureUnit = pressureUnit;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public int getTemperUnit() {
        return temperUnit;
    }

    public void setTemperUnit(int temperUnit) {
        this.temperUnit = temperUnit;
    }

    @Override
    public String toString() {
        // Log text; string fields are quoted, and null fields print as null.
        return "BleRecordDataModelDto{" +
                "mac='" + mac + '\'' +
                ", recordTime='" + recordTime + '\'' +
                ", pressure=" + pressure +
                ", pressureUnit=" + pressureUnit +
                ", temperature=" + temperature +
                ", temperUnit=" + temperUnit +
                '}';
    }
}
