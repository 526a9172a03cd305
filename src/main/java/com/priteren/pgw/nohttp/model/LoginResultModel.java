/*
 * Holder for a login reply that adds a session id string and an ApiUserVo user to the fields of
 * BaseResponseModel. Its getters and setters store and return values without checks or conversion.
 */
package com.priteren.pgw.nohttp.model;

import com.priteren.pgw.nohttp.model.base.BaseResponseModel;
import com.priteren.pgw.nohttp.model.vo.ApiUserVo;

/**
 * 登录服务器响应
 */

public class LoginResultModel extends BaseResponseModel {

    private String JSESSIONID;
    private ApiUserVo user;

    public String getJSESSIONID() {
        return JSESSIONID;
    }

    public void setJSESSIONID(String JSESSIONID) {
        this.JSESSIONID = JSESSIONID;
    }

    public ApiUserVo getUser() {
        return user;
    }

    public void setUser(ApiUserVo user) {
        this.user = user;
    }
}
