/*
 * Groups one job's settings with the records tied to it, each record wrapped with a selection
 * flag, as a plain serializable holder with no logic of its own.
 */
package com.priteren.pgw.reporting.model;

import com.priteren.pgw.jobsettings.model.JobSettingsModel;

import java.io.Serializable;
import java.util.List;

public class JobAndRecordModel implements Serializable {
    private int id;
    private JobSettingsModel jobSettingsModel;
    /**
     * Stays null until set, and the getter hands back the list as stored, so callers that change
     * it change this holder's contents.
     */
    private List<BleRecordDataCheckModel> bleRecordDataCheckModelList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public JobSettingsModel getJobSettingsModel() {
        return jobSettingsModel;
    }

    public void setJobSettingsModel(JobSettingsModel jobSettingsModel) {
        this.jobSettingsModel = jobSettingsModel;
    }

    public List<BleRecordDataCheckModel> getBleRecordDataCheckModelList() {
        return bleRecordDataCheckModelList;
    }

    public void setBleRecordDataCheckModelList(List<BleRecordDataCheckModel> bleRecordDataCheckModelList) {
        this.bleRecordDataCheckModelList = bleRecordDataCheckModelList;
    }
}
