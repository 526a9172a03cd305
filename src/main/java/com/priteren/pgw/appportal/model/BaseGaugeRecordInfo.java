/*
 * Describes one gauge recording: its id, the integer jobid it points to, device identifiers
 * maccode, uuid and name, a Long recordtime, creation time, phoneCode, dataSource, a jobused
 * integer, login name, plus appRecordId and recordUuid. A GaugeRecordData pairs one of these with
 * its list of BaseGaugeDataInfo readings. Only @Expose fields are used when Gson is configured to
 * require that annotation, and Serializable lets the object pass through Java serialization
 * together with its parents.
 */
package com.priteren.pgw.appportal.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class BaseGaugeRecordInfo implements Serializable {


    /**
     * As in the job class, every alias except ALIAS_ID and ALIAS_JOBID is a Chinese text label
     * rather than a field name.
     */
    public final static String TABLE_ALIAS = "TrecordGauge";
    public final static String ALIAS_ID = "id";
    public final static String ALIAS_JOBID = "jobID";
    public final static String ALIAS_MACCODE = "设备标识（安卓）";
    public final static String ALIAS_UUID = "设备唯一标识";
    public final static String ALIAS_NAME = "设备名称";
    public final static String ALIAS_RECORDTIME = "记录时长";
    public final static String ALIAS_CREATETIME = "创建时间";
    public final static String ALIAS_PHONE_CODE = "手机标识";
    public final static String ALIAS_DATA_SOURCE= "数据来源";
    /**
     * ALIAS_JOBUSED and ALIAS_LOGINNAME are declared static final instead of final static; the
     * meaning is the same.
     */
    public static final String ALIAS_JOBUSED = "是否和job关联";
    public static final String ALIAS_LOGINNAME = "用户登录名";

    @Expose
    private Integer id;

    /**
     * jobid is stored separately from any BaseGaugeJobInfo, so nothing here ties it to the id of
     * the job it is grouped under.
     */
    @Expose
    private Integer jobid;

    @Expose
    private String maccode;

    @Expose
    private String uuid;

    @Expose
    private String name;

    /**
     * recordtime is a boxed Long, so it can hold null and values beyond the range of int; no unit
     * is fixed by this class.
     */
    @Expose
    private Long recordtime;

    /**
     * createtime is a plain String, so no date format is enforced.
     */
    @Expose
    private String createtime;

    @Expose
    private String phoneCode;

    @Expose
    private String dataSource;

    /**
     * jobused is a boxed Integer; the class sets no allowed range, so any int or null is accepted.
     */
    @Expose
    private Integer jobused;

    @Expose
    private String loginname;

    /**
     * appRecordId and recordUuid have no alias constant.
     */
    @Expose
    private Integer appRecordId;

    @Expose
    private String recordUuid;


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getJobid() {
        return jobid;
    }

    public void setJobid(Integer jobid) {
        this.jobid = jobid;
    }

    public String getMaccode() {
        return maccode;
    }

    public void setMaccode(String maccode) {
        this.maccode = maccode;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getRecordtime() {
        return recordtime;
    }

    public void setRecordtime(Long recordtime) {
        this.recordtime = recordtime;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public Integer getJobused() {
        return jobused;
    }

    public void setJobused(Integer jobused) {
        this.jobused = jobused;
    }

    public String getLoginname() {
        return loginname;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public Integer getAppRecordId() {
        return appRecordId;
    }

    public void setAppRecordId(Integer appRecordId) {
        this.appRecordId = appRecordId;
    }

    public String getRecordUuid() {
        return recordUuid;
    }

    public void setRecordUuid(String recordUuid) {
        this.recordUuid = recordUuid;
    }

    @Override
    public String toString() {
        // recordtime and createtime print unquoted, while appRecordId is printed inside quotes
        // like the String fields.
        return "BaseGaugeRecordInfo{" +
                "id=" + id +
                ", jobid=" + jobid +
                ", maccode='" + maccode + '\'' +
                ", uuid='" + uuid + '\'' +
                ", name='" + name + '\'' +
                ", recordtime=" + recordtime +
                ", createtime=" + createtime +
                ", phoneCode='" + phoneCode + '\'' +
                ", dataSource='" + dataSource + '\'' +
                ", jobused=" + jobused +
                ", loginname='" + loginname + '\'' +
                ", appRecordId='" + appRecordId + '\'' +
                ", recordUuid='" + recordUuid + '\'' +
                '}';
    }
}
