// Stand-in for NoHttp's DBCacheStore, written for this app.
package com.yanzhenjie.nohttp.cache;

import android.content.Context;

/** Holds only the enable flag; no responses are cached by the stand-in. */
public class DBCacheStore implements CacheStore<CacheEntity> {

    private boolean enable = true;

    public DBCacheStore(Context context) {
    }

    public CacheStore<CacheEntity> setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }
}
