/*
 * Serializable holder of one device's server-side fields. It has setters but no getters. Each
 * field carries Gson's @Expose, so a Gson built to require that annotation still includes the
 * field.
 */
package com.priteren.pgw.appportal.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One workbench device as the server stores it: type is the model name, createtime
 * "yyyy-MM-dd HH:mm:ss".
 */
public class BaseGaugeDeviceInfo implements Serializable {

    @Expose
    private String maccode;

    @Expose
    private String name;

    @Expose
    private String type;

    @Expose
    private String uuid;

    @Expose
    private String loginname;

    @Expose
    private String createtime;

    public void setMaccode(String maccode) {
        this.maccode = maccode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
}
