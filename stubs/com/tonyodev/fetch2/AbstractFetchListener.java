// Stand-in for Fetch 2 (com.tonyodev.fetch2), which no registry serves here: real downloads through OkHttp.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.DownloadBlock;

import java.util.List;

/** A FetchListener that ignores every event; subclasses override the ones they need. */
public abstract class AbstractFetchListener implements FetchListener {
    public void onAdded(Download download) {
    }

    public void onQueued(Download download, boolean waitingOnNetwork) {
    }

    public void onStarted(Download download, List<? extends DownloadBlock> downloadBlocks, int totalBlocks) {
    }

    public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
    }

    public void onCompleted(Download download) {
    }

    public void onError(Download download, Error error, Throwable throwable) {
    }

    public void onPaused(Download download) {
    }

    public void onResumed(Download download) {
    }

    public void onCancelled(Download download) {
    }

    public void onRemoved(Download download) {
    }

    public void onDeleted(Download download) {
    }
}
