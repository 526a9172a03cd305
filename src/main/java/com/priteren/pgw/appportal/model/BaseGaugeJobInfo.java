/*
 * Describes one gauge job: id, job name, customer, dispatch and purchase-order text, notes,
 * creation time, login name, plus appJobId and jobUuid. A GaugeJobRecordData pairs one of these
 * with a list of GaugeRecordData, and a GaugeJobRecordDataList groups many such pairs. Only
 * @Expose fields take part when Gson is set to require that annotation, and Serializable permits
 * Java serialization of the whole structure.
 */
package com.priteren.pgw.appportal.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class BaseGaugeJobInfo implements Serializable {

    public final static String TABLE_ALIAS = "TjobsGauge";

    public final static String ALIAS_ID = "id";
    /**
     * Apart from ALIAS_ID, the alias constants hold Chinese text labels rather than the field
     * names, so they cannot be matched against the field names directly.
     */
    public final static String ALIAS_JOBNAME = "工作名称";
    public final static String ALIAS_CUSTOMER = "客户名称";
    public final static String ALIAS_DISPATCH = "派遣信息";
    public final static String ALIAS_PURCHASE_ORDER = "订单信息";
    public final static String ALIAS_NOTES = "备注";
    public final static String ALIAS_CREATE_TIME = "创建时间";
    public final static String ALIAS_LOGINNAME = "登录用户名";

    @Expose
    private Integer id;

    @Expose
    private String jobname;

    @Expose
    private String customer;

    @Expose
    private String dispatch;

    @Expose
    private String purchaseOrder;

    @Expose
    private String notes;

    @Expose
    private String createTime;

    @Expose
    private String loginname;

    /**
     * appJobId and jobUuid have no alias constant.
     */
    @Expose
    private Integer appJobId;

    /**
     * jobUuid is a free-form String; nothing here checks its format or uniqueness.
     */
    @Expose
    private String jobUuid;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getJobname() {
        return jobname;
    }

    public void setJobname(String jobname) {
        this.jobname = jobname;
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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getLoginname() {
        return loginname;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public Integer getAppJobId() {
        return appJobId;
    }

    public void setAppJobId(Integer appJobId) {
        this.appJobId = appJobId;
    }

    public String getJobUuid() {
        return jobUuid;
    }

    public void setJobUuid(String jobUuid) {
        this.jobUuid = jobUuid;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes so an empty value still shows; id and
        // createTime print bare, and a null prints as the text null.
        return "BaseGaugeJobInfo{" +
                "id=" + id +
                ", jobname='" + jobname + '\'' +
                ", customer='" + customer + '\'' +
                ", dispatch='" + dispatch + '\'' +
                ", purchaseOrder='" + purchaseOrder + '\'' +
                ", notes='" + notes + '\'' +
                ", createTime=" + createTime +
                ", loginname='" + loginname + '\'' +
                ", appJobId='" + appJobId + '\'' +
                ", jobUuid='" + jobUuid + '\'' +
                '}';
    }
}
