/*
 * Holds one BLE record together with a selection flag and a job name, so a list of records can be
 * ticked on and off. The copy constructor lifts each value of an existing record into the
 * inherited fields and starts unselected, and the caller sets the job name separately.
 */
package com.priteren.pgw.reporting.model;

import com.priteren.pgw.ble.model.BleRecordDataModel;

import java.io.Serializable;

public class BleRecordDataCheckModel extends BleRecordDataModel implements Serializable {
    private boolean isChecked;

    private String jobName;


    public BleRecordDataCheckModel() {

    }

    /**
     * Field values come from the source's getters at construction time, and isChecked is forced to
     * false so every wrapped record starts unselected.
     */
    public BleRecordDataCheckModel(BleRecordDataModel recordDataModel) {
        this.id = recordDataModel.getId();
        this.mac = recordDataModel.getMac();
        this.deviceId = recordDataModel.getDeviceId();
        this.name = recordDataModel.getName();
        this.recordTime = recordDataModel.getRecordTime();
        this.createTime = recordDataModel.getCreateTime();
        this.account = recordDataModel.getAccount();
        this.uuid = recordDataModel.getUuid();
        this.type = recordDataModel.getType();
        this.phoneCode = recordDataModel.getPhoneCode();
        this.pressureJson = recordDataModel.getPressureJson();
        this.dataSource = recordDataModel.getDataSource();
        this.jobUsed = recordDataModel.getJobUsed();
        this.isChecked = false;
        this.deviceType = recordDataModel.getDeviceType();
    }


    public void toggle() {
        isChecked = !isChecked;
    }

    public boolean getChecked() {
        return this.isChecked;
    }

    public void setChecked(boolean show) {
        this.isChecked = show;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }
}
