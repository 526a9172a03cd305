// Stand-in for NoHttp's InitializationConfig, written for this app.
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.cache.CacheEntity;
import com.yanzhenjie.nohttp.cache.CacheStore;

public final class InitializationConfig {

    private static final int DEFAULT_TIMEOUT = 10 * 1000;

    private final Context context;
    private final int connectTimeout;
    private final int readTimeout;
    /**
     * This stub keeps the cache store but offers no getter for it, unlike NoHttp's config, which
     * gives the store back to the rest of the library.
     */
    private final CacheStore<CacheEntity> cacheStore;

    private InitializationConfig(Builder builder) {
        this.context = builder.context;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.cacheStore = builder.cacheStore;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public Context getContext() {
        return context;
    }

    /** Connect timeout in milliseconds. */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    /** Read timeout in milliseconds. */
    public int getReadTimeout() {
        return readTimeout;
    }

    public static final class Builder {
        private final Context context;
        private int connectTimeout = DEFAULT_TIMEOUT;
        private int readTimeout = DEFAULT_TIMEOUT;
        private CacheStore<CacheEntity> cacheStore;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder connectionTimeout(int timeout) {
            this.connectTimeout = timeout;
            return this;
        }

        public Builder readTimeout(int timeout) {
            this.readTimeout = timeout;
            return this;
        }

        public Builder cacheStore(CacheStore<CacheEntity> cacheStore) {
            this.cacheStore = cacheStore;
            return this;
        }

        public InitializationConfig build() {
            return new InitializationConfig(this);
        }
    }
}
