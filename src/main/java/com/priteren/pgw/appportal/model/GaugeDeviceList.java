/*
 * Wraps a list of BaseGaugeDeviceInfo under one deviceList field so the list can be serialized as
 * one object; the setter stores the given reference, and the field is null until it is set.
 */
package com.priteren.pgw.appportal.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class GaugeDeviceList implements Serializable {

    @Expose
    private List<BaseGaugeDeviceInfo> deviceList;

    public List<BaseGaugeDeviceInfo> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<BaseGaugeDeviceInfo> deviceList) {
        this.deviceList = deviceList;
    }


    @Override
    public String toString() {
        return "GaugeDeviceList{" +
                "deviceList=" + deviceList +
                '}';
    }
}
