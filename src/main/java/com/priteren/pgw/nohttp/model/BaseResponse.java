/*
 * Holds the result string that every server reply shares. The Gson Expose annotation marks it for
 * mapping when only annotated fields are serialized.
 */
package com.priteren.pgw.nohttp.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 服务器响应的公共部分：result（success / fail / error ...）
 */
public class BaseResponse implements Serializable {

    @Expose
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
