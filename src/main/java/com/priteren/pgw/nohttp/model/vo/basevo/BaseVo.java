/*
 * Empty base class that makes each subclass Serializable, with serialVersionUID fixed at 1.
 */
package com.priteren.pgw.nohttp.model.vo.basevo;

import java.io.Serializable;

/**
 * @package: com.priteren.pgw.nohttp.model.vo.basevo
 */
public class BaseVo implements Serializable {
    private static final long serialVersionUID = 1L;
}
