// Stand-in for NoHttp's CacheEntity, written for this app.
package com.yanzhenjie.nohttp.cache;

/** Cache record type; the stand-in never caches, so it carries nothing. */
public class CacheEntity {
}
