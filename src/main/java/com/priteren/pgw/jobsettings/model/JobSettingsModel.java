/*
 * Holds one saved job as a row of the ORMLite table jobs, and SavedJobsActivity passes it whole to
 * the edit screen as a Serializable extra. Every field is public, persisted as a column and marked
 * @Expose for Gson, so the getters and setters only wrap direct field access.
 */
package com.priteren.pgw.jobsettings.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "jobs")
public class JobSettingsModel implements Serializable {

    /**
     * Key assigned by the database on insert; deleteJob uses it to find the BleRecordDataModel
     * rows whose jobId refers to this job.
     */
    @Expose
    @DatabaseField(generatedId = true, unique = true)
    public int id;

    /**
     * jobName, customer, dispatch and purchaseOrder are the four strings shown on each row of the
     * saved-jobs list.
     */
    @Expose
    @DatabaseField
    public String jobName;

    @Expose
    @DatabaseField
    public String customer;

    @Expose
    @DatabaseField
    public String dispatch;

    @Expose
    @DatabaseField
    public String purchaseOrder;

    @Expose
    @DatabaseField
    public String notes;

    /**
     * Stored as a long and, in the list screen, only written to the log; no unit is set here.
     */
    @Expose
    @DatabaseField
    public long createTime;

    @Expose
    @DatabaseField
    public String jobSessions;

    @Expose
    @DatabaseField
    public int syncState;

    @Expose
    @DatabaseField
    public String jobUuid;

    /**
     * One line with all ten fields as name=value pairs; null strings print as null.
     */
    @Override
    public String toString() {
        return "id=" + id +
                ", jobName=" + jobName +
                ", customer=" + customer +
                ", dispatch=" + dispatch +
                ", purchaseOrder=" + purchaseOrder +
                ", notes=" + notes +
                ", createTime=" + createTime +
                ", jobSessions=" + jobSessions +
                ", syncState=" + syncState +
                ", jobUuid=" + jobUuid;
    }

    /**
     * Read by deleteJob to match linked records by jobId.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getDispatch() {
        return dispatch;
    }

    public void setDispatch(String dispatch) {
        this.dispatch = dispatch;
    }

    public String getPurchaseOrder() {
        return purchaseOrder;
    }

    public void setPurchaseOrder(String purchaseOrder) {
        this.purchaseOrder = purchaseOrder;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getJobSessions() {
        return jobSessions;
    }

    public void setJobSessions(String jobSessions) {
        this.jobSessions = jobSessions;
    }

    public int getSyncState() {
        return syncState;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    public String getJobUuid() {
        return jobUuid;
    }

    public void setJobUuid(String jobUuid) {
        this.jobUuid = jobUuid;
    }
}
