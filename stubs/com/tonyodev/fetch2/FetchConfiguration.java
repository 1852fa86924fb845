// Stand-in for Fetch 2 (com.tonyodev.fetch2), which no registry serves here: real downloads through OkHttp.
package com.tonyodev.fetch2;

import android.content.Context;

import com.tonyodev.fetch2okhttp.OkHttpDownloader;

import okhttp3.OkHttpClient;

public class FetchConfiguration {
    final int concurrentLimit;
    final FetchNotificationManager notificationManager;
    final OkHttpDownloader downloader;

    private FetchConfiguration(Builder builder) {
        concurrentLimit = builder.concurrentLimit;
        notificationManager = builder.notificationManager;
        downloader = builder.downloader != null ? builder.downloader : new OkHttpDownloader(new OkHttpClient());
    }

    public static class Builder {
        private int concurrentLimit = 1;
        private FetchNotificationManager notificationManager;
        private OkHttpDownloader downloader;

        /** The context is not needed by this stand-in; the notification manager holds its own. */
        public Builder(Context context) {
        }

        /** How many downloads may run at once (default 1). */
        public Builder setDownloadConcurrentLimit(int limit) {
            this.concurrentLimit = limit;
            return this;
        }

        /** Posts the download notifications; without one none are shown. */
        public Builder setNotificationManager(FetchNotificationManager notificationManager) {
            this.notificationManager = notificationManager;
            return this;
        }

        public Builder setHttpDownloader(OkHttpDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(this);
        }
    }
}
