/*
 * Re-exports two of the app's R string ids so module code can use them without naming the app's R
 * class.
 */
package com.priteren.common_module;

import com.priteren.pgw.R;

/**
 * 公共模块用到的资源 id，资源本身在 app 的 R 里
 */
public final class ResourceIds {

    public static final class string {
        public static final int label_sure = R.string.label_sure;
        public static final int label_cancel = R.string.label_cancel;
    }
}
