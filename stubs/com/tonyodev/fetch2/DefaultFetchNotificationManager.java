// Stand-in for Fetch 2 (com.tonyodev.fetch2), which no registry serves here: real downloads through OkHttp.
package com.tonyodev.fetch2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.io.File;
import java.util.Locale;

/** One notification per download (id = download id): status and progress; cleared when it is cancelled or removed. */
public abstract class DefaultFetchNotificationManager implements FetchNotificationManager {
    private static final String CHANNEL_ID = "fetch_downloads";
    private final Context context;
    private final NotificationManager manager;

    public DefaultFetchNotificationManager(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * Posts a plain status notification with no buttons, unlike Fetch, whose default manager adds
     * pause, resume and cancel actions and a group summary.
     */
    @Override
    public void postDownloadUpdate(Download download) {
        Status status = download.getStatus();
        if (status == Status.CANCELLED || status == Status.REMOVED || status == Status.DELETED) {
            manager.cancel(download.getId());
            return;
        }
        String text = status.name().charAt(0) + status.name().substring(1).toLowerCase(Locale.ROOT);
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setSmallIcon(status == Status.COMPLETED ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_sys_download)
                .setContentTitle(new File(download.getFile()).getName())
                .setOnlyAlertOnce(true)
                .setOngoing(status == Status.QUEUED || status == Status.DOWNLOADING);
        if (status == Status.DOWNLOADING) {
            int progress = download.getProgress();
            builder.setProgress(100, Math.max(progress, 0), progress < 0);
            if (progress >= 0) {
                text = text + " " + progress + "%";
            }
        }
        manager.notify(download.getId(), builder.setContentText(text).build());
    }
}
