package com.priteren.pgw.nohttp.model.vo;

import com.priteren.pgw.nohttp.model.vo.basevo.BaseVo;

/**
 * 登录响应里的用户信息（应用不读取其字段）
 */
public class ApiUserVo extends BaseVo {
}
