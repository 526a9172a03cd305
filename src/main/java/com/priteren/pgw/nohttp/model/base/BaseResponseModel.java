/*
 * Turns the shared result string into a single success flag for callers.
 */
package com.priteren.pgw.nohttp.model.base;

import com.priteren.pgw.nohttp.model.BaseResponse;

/**
 * 账号接口的响应：result 为 "success" 时成功
 */
public class BaseResponseModel extends BaseResponse {

    public boolean isSuccess() {
        // Calling equals on the literal means a null result gives false instead of throwing.
        return "success".equals(getResult());
    }
}
