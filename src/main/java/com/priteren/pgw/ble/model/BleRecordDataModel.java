/*
 * ORMLite entity for the recordData table: each field maps to a column of the same name, and the
 * public no-argument constructor lets ORMLite build instances when it reads rows. Identity is the
 * database id alone, which equals and hashCode both use, so two loaded copies of one row compare
 * equal and can stand in for each other in sets and maps.
 */
package com.priteren.pgw.ble.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 一条压力记录（记录表），pressureJson 为 BleRecordDataModelDto 列表的 JSON；jobId 为 -1 表示未关联任务
 */
@DatabaseTable(tableName = "recordData")
public class BleRecordDataModel implements Serializable {
    /**
     * Assigned by the database on insert and 0 until then, so all unsaved records are equal to
     * each other under equals.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    protected int id;
    @DatabaseField(columnName = "mac")
    protected String mac;
    @DatabaseField(columnName = "deviceId")
    protected String deviceId;
    @DatabaseField(columnName = "name")
    protected String name;
    @DatabaseField(columnName = "recordTime")
    protected long recordTime;
    @DatabaseField(columnName = "createTime")
    protected long createTime;
    @DatabaseField(columnName = "account")
    protected String account;
    @DatabaseField(columnName = "uuid")
    protected String uuid;
    @DatabaseField(columnName = "type")
    protected int type;
    @DatabaseField(columnName = "phoneCode")
    protected String phoneCode;
    /**
     * LONG_STRING keeps the JSON in a text column without the width limit of an ordinary string
     * column.
     */
    @DatabaseField(columnName = "pressureJson", dataType = com.j256.ormlite.field.DataType.LONG_STRING)
    protected String pressureJson;
    @DatabaseField(columnName = "dataSource")
    protected String dataSource;
    @DatabaseField(columnName = "jobUsed")
    protected int jobUsed;
    @DatabaseField(columnName = "jobId")
    protected int jobId;
    @DatabaseField(columnName = "recordUuid")
    protected String recordUuid;
    @DatabaseField(columnName = "syncState")
    protected int syncState;
    @DatabaseField(columnName = "deviceType")
    protected int deviceType;

    /**
     * ORMLite needs this constructor to create objects while reading query results.
     */
    public BleRecordDataModel() {
    }

    public int getId() {
        return id;
    }

    /**
     * Changing the id changes equals and hashCode, so an instance must not get a new id while it
     * sits in a HashSet or serves as a HashMap key.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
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

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public String getPressureJson() {
        return pressureJson;
    }

    public void setPressureJson(String pressureJson) {
        this.pressureJson = pressureJson;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public int getJobUsed() {
        return jobUsed;
    }

    public void setJobUsed(int jobUsed) {
        this.jobUsed = jobUsed;
    }

    public int getJobId() {
        return jobId;
    }

    public void setJobId(int jobId) {
        this.jobId = jobId;
    }

    public String getRecordUuid() {
        return recordUuid;
    }

    public void setRecordUuid(String recordUuid) {
        this.recordUuid = recordUuid;
    }

    public int getSyncState() {
        return syncState;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * 同一条记录（按 id）
     */
    @Override
    public boolean equals(Object obj) {
        // Only the id is compared; mac, times and pressureJson play no part.
        return obj instanceof BleRecordDataModel && ((BleRecordDataModel) obj).id == id;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids give equal hashes.
        return id;
    }
}
