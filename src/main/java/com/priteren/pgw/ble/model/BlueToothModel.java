/*
 * ORMLite entity for the bluetooth table, with a getter and setter for every column; the database
 * assigns id, and the no-argument constructor lets ORMLite create instances from rows. It defines
 * no equals or hashCode and is not Serializable, so two objects read for the same row are distinct
 * objects unless compared by id or mac.
 */
package com.priteren.pgw.ble.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 工作台设备（蓝牙表），列名与字段名相同，查询按 mac、add_to_workBench 进行
 */
@DatabaseTable(tableName = "bluetooth")
public class BlueToothModel {
    /**
     * generatedId: filled in on insert, 0 before that.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    protected int id;
    @DatabaseField(columnName = "mac")
    protected String mac;
    @DatabaseField(columnName = "name")
    protected String name;
    @DatabaseField(columnName = "type")
    protected int type;
    @DatabaseField(columnName = "deviceUUID")
    protected String deviceUUID;
    @DatabaseField(columnName = "deviceInfo")
    protected String deviceInfo;
    @DatabaseField(columnName = "account")
    protected String account;
    /**
     * A String column, not a boolean, so queries on it must match the stored text exactly.
     */
    @DatabaseField(columnName = "add_to_workBench")
    protected String add_to_workBench;
    @DatabaseField(columnName = "subview_item")
    protected String subview_item;
    @DatabaseField(columnName = "subview_item_temperature")
    protected String subview_item_temperature;
    @DatabaseField(columnName = "syncState")
    protected int syncState;
    @DatabaseField(columnName = "lasttime")
    protected long lasttime;
    /**
     * Stored as a long here, unlike the formatted text createtime of BaseGaugeDeviceInfo.
     */
    @DatabaseField(columnName = "createtime")
    protected long createtime;

    /**
     * ORMLite needs this constructor to build objects from query results.
     */
    public BlueToothModel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAdd_to_workBench() {
        return add_to_workBench;
    }

    public void setAdd_to_workBench(String add_to_workBench) {
        this.add_to_workBench = add_to_workBench;
    }

    public String getSubview_item() {
        return subview_item;
    }

    public void setSubview_item(String subview_item) {
        this.subview_item = subview_item;
    }

    public String getSubview_item_temperature() {
        return subview_item_temperature;
    }

    public void setSubview_item_temperature(String subview_item_temperature) {
        this.subview_item_temperature = subview_item_temperature;
    }

    public int getSyncState() {
        return syncState;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    public long getLasttime() {
        return lasttime;
    }

    public void setLasttime(long lasttime) {
        this.lasttime = lasttime;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }
}
