// Stand-in for Fetch 2 (com.tonyodev.fetch2okhttp), which no registry serves here: real downloads through OkHttp.
package com.tonyodev.fetch2okhttp;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Makes Fetch's HTTP calls through the given OkHttpClient. */
public class OkHttpDownloader {
    private final OkHttpClient client;

    public OkHttpDownloader(OkHttpClient client) {
        this.client = client;
    }

    /** A GET of url; from > 0 asks only for the bytes from that offset on (to continue a partial file). */
    public Call newCall(String url, long from) {
        Request.Builder builder = new Request.Builder().url(url);
        if (from > 0) {
            builder.header("Range", "bytes=" + from + "-");
        }
        return client.newCall(builder.build());
    }
}
