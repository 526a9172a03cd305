/*
 * Holds one reading row: an integer id, a float psidata value, a createTime string and an integer
 * recordid. Fields marked @Expose are the ones Gson includes when it is configured to require that
 * annotation, and Serializable allows standard Java serialization. The static constants give a
 * table alias and one column name per field.
 */
package com.priteren.pgw.appportal.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class BaseGaugeDataInfo implements Serializable {

    /**
     * These column names are plain field-like keys, unlike the Chinese labels used by the job and
     * record classes.
     */
    public final static String TABLE_ALIAS = "TdatalistGauge";
    public final static String ALIAS_ID = "id";
    public final static String ALIAS_RECORDID = "recordid";
    public final static String ALIAS_CREATETIME = "createTime";
    public final static String ALIAS_PSIDATA = "psidata";

    @Expose
    private Integer id;

    /**
     * psidata is a boxed Float, so a missing value stays null rather than becoming 0.
     */
    @Expose
    private Float psidata;

    @Expose
    private String createTime;

    @Expose
    private Integer recordid;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Float getPsidata() {
        return psidata;
    }

    public void setPsidata(Float psidata) {
        this.psidata = psidata;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Integer getRecordid() {
        return recordid;
    }

    public void setRecordid(Integer recordid) {
        this.recordid = recordid;
    }

    @Override
    public String toString() {
        // Null fields print as the text null; no value is quoted.
        return "BaseGaugeDataInfo{" +
                "id=" + id +
                ", psidata=" + psidata +
                ", createTime=" + createTime +
                ", recordid=" + recordid +
                '}';
    }
}
