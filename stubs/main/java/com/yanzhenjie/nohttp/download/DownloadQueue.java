// Stand-in for NoHttp's DownloadQueue, written for this app.
package com.yanzhenjie.nohttp.download;

/** Created by the app but never used, so it has no members. */
public class DownloadQueue {
}
