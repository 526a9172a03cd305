// Stand-in for NoHttp's CacheStore, written for this app.
package com.yanzhenjie.nohttp.cache;

/** Marker for a cache store of entries of type T; the stand-in never caches. */
public interface CacheStore<T> {
}
