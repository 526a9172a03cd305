/*
 * Holds an integer psi value with float dew and bubble values, with every field marked @Expose for
 * Gson. Unlike RefrigerantModel, it carries no database annotations.
 */
package com.priteren.pgw.ptchart.model;

import com.google.gson.annotations.Expose;

public class RefsValueModel {

    @Expose
    public int rowId;
    @Expose
    public int psi;
    @Expose
    public float dew;
    @Expose
    public float bubble;

    public RefsValueModel() {
    }

    /**
     * rowId keeps its default of 0 when this constructor is used.
     */
    public RefsValueModel(int psi, float dew, float bubble) {
        this.psi = psi;
        this.dew = dew;
        this.bubble = bubble;
    }

    public int getPsi() {
        return psi;
    }

    public float getDew() {
        return dew;
    }

    public float getBubble() {
        return bubble;
    }

    @Override
    public String toString() {
        return "RefsValueModel{" +
                "_id=" + rowId +
                ", psi=" + psi +
                ", dew=" + dew +
                ", bubble=" + bubble +
                '}';
    }
}
