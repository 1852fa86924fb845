// Stand-in for Fetch 2 (com.tonyodev.fetch2), which no registry serves here: real downloads through OkHttp.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.Call;
import okhttp3.Response;

/**
 * A download queue kept in memory. Queued downloads start oldest first, at most the configured
 * number at once, each streamed on a worker thread through the OkHttpDownloader into its file.
 * Every action returns at once; listeners and result callbacks run later on the main thread.
 */
public class Fetch {

    public static class Impl {
        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Fetch(configuration);
        }
    }

    private static final long PROGRESS_INTERVAL_NANOS = 500_000_000L;
    private static final int ADDED = 0, QUEUED = 1, STARTED = 2, PROGRESS = 3, COMPLETED = 4, ERROR = 5,
            PAUSED = 6, RESUMED = 7, CANCELLED = 8, REMOVED = 9;

    private final FetchConfiguration configuration;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, Download> downloads = new LinkedHashMap<>();
    /** Ids whose worker thread is still running, and the HTTP call each one has open. */
    private final Set<Integer> active = new HashSet<>();
    private final Map<Integer, Call> calls = new HashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "fetch-download");
            thread.setDaemon(true);
            return thread;
        }
    });

    private Fetch(FetchConfiguration configuration) {
        this.configuration = configuration;
    }

    /** Only NetworkType.ALL exists, so downloads always run on any connection. */
    public Fetch setGlobalNetworkType(NetworkType networkType) {
        return this;
    }

    public Fetch addListener(FetchListener listener) {
        listeners.add(listener);
        return this;
    }

    public Fetch removeListener(FetchListener listener) {
        listeners.remove(listener);
        return this;
    }

    /**
     * Queues the request. If a download with the same id is still queued, running or paused, func2
     * gets REQUEST_WITH_ID_ALREADY_EXIST; otherwise it replaces any old one and starts from byte 0.
     */
    public synchronized Fetch enqueue(final Request request, final Func<Request> func, final Func<Error> func2) {
        Download old = downloads.get(request.getId());
        if (old != null && (old.status == Status.QUEUED || old.status == Status.DOWNLOADING || old.status == Status.PAUSED)) {
            post(func2, Error.REQUEST_WITH_ID_ALREADY_EXIST);
            return this;
        }
        Download download = new Download(request);
        downloads.remove(download.id);
        downloads.put(download.id, download);
        fire(download, ADDED);
        fire(download, QUEUED);
        post(func, request);
        pump();
        return this;
    }

    /** Copies of the downloads of that group, in the order they were enqueued. */
    public synchronized Fetch getDownloadsInGroup(int group, Func<List<Download>> func) {
        List<Download> list = new ArrayList<>();
        for (Download download : downloads.values()) {
            if (download.group == group) {
                list.add(download.copy());
            }
        }
        post(func, list);
        return this;
    }

    /** Stops a queued or running download; the bytes already written stay for resume. */
    public synchronized Fetch pause(int id) {
        Download download = downloads.get(id);
        if (download != null && (download.status == Status.QUEUED || download.status == Status.DOWNLOADING)) {
            stop(download, Status.PAUSED);
            fire(download, PAUSED);
        }
        return this;
    }

    /** Queues a paused download again; it continues from its partial file where the server allows. */
    public synchronized Fetch resume(int id) {
        Download download = downloads.get(id);
        if (download != null && download.status == Status.PAUSED) {
            download.status = Status.QUEUED;
            fire(download, RESUMED);
            pump();
        }
        return this;
    }

    /** Queues a failed or cancelled download again, continuing from its partial file. */
    public synchronized Fetch retry(int id) {
        Download download = downloads.get(id);
        if (download != null && (download.status == Status.FAILED || download.status == Status.CANCELLED)) {
            download.status = Status.QUEUED;
            fire(download, QUEUED);
            pump();
        }
        return this;
    }

    /** Stops a download that has not completed; it stays listed as CANCELLED (retry continues it). */
    public synchronized Fetch cancel(int id) {
        Download download = downloads.get(id);
        if (download != null && (download.status == Status.QUEUED || download.status == Status.DOWNLOADING
                || download.status == Status.PAUSED || download.status == Status.FAILED)) {
            stop(download, Status.CANCELLED);
            fire(download, CANCELLED);
        }
        return this;
    }

    /** Stops the download if it runs and forgets it; the file is kept. */
    public synchronized Fetch remove(int id) {
        Download download = downloads.remove(id);
        if (download != null) {
            stop(download, Status.REMOVED);
            fire(download, REMOVED);
        }
        return this;
    }

    private void stop(Download download, Status status) {
        download.status = status;
        Call call = calls.get(download.id);
        if (call != null) {
            call.cancel();
        }
    }

    /** Starts queued downloads, oldest first, while fewer than the limit run. */
    private void pump() {
        while (active.size() < configuration.concurrentLimit) {
            Download next = null;
            for (Download download : downloads.values()) {
                if (download.status == Status.QUEUED && !active.contains(download.id)) {
                    next = download;
                    break;
                }
            }
            if (next == null) {
                return;
            }
            final Download download = next;
            download.status = Status.DOWNLOADING;
            active.add(download.id);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    transfer(download);
                }
            });
        }
    }

    /** Worker thread: one HTTP attempt; it stops quietly as soon as the status is no longer DOWNLOADING. */
    private void transfer(Download download) {
        Response response = null;
        Error error = Error.NONE;
        Throwable throwable = null;
        try {
            File file = new File(download.file);
            long from;
            Call call;
            synchronized (this) {
                if (download.status != Status.DOWNLOADING) {
                    return;
                }
                from = download.downloaded > 0 && file.exists() ? file.length() : 0;
                call = configuration.downloader.newCall(download.url, from);
                calls.put(download.id, call);
            }
            response = call.execute();
            if (!response.isSuccessful()) {
                error = response.code() == 404 ? Error.HTTP_NOT_FOUND : Error.UNKNOWN;
                throwable = new IOException("HTTP " + response.code() + " for " + download.url);
                return;
            }
            boolean append = from > 0 && response.code() == 206;
            long length = response.body().contentLength();
            synchronized (this) {
                download.downloaded = append ? from : 0;
                download.total = length < 0 ? -1 : download.downloaded + length;
                fire(download, STARTED);
            }
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[8192];
                long lastTime = System.nanoTime();
                long lastBytes = download.downloaded;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    synchronized (this) {
                        if (download.status != Status.DOWNLOADING) {
                            return;
                        }
                        out.write(buffer, 0, read);
                        download.downloaded += read;
                        long now = System.nanoTime();
                        if (now - lastTime >= PROGRESS_INTERVAL_NANOS) {
                            long speed = (download.downloaded - lastBytes) * 1_000_000_000L / (now - lastTime);
                            long eta = download.total > 0 && speed > 0 ? (download.total - download.downloaded) * 1000 / speed : -1;
                            fire(download, PROGRESS, null, null, eta, speed);
                            lastTime = now;
                            lastBytes = download.downloaded;
                        }
                    }
                }
            } finally {
                out.close();
            }
            synchronized (this) {
                if (download.status == Status.DOWNLOADING) {
                    download.total = download.downloaded;
                    download.status = Status.COMPLETED;
                    fire(download, COMPLETED);
                }
            }
        } catch (Exception e) {
            error = e instanceof UnknownHostException ? Error.UNKNOWN_HOST
                    : e instanceof SocketTimeoutException ? Error.CONNECTION_TIMED_OUT : Error.UNKNOWN;
            throwable = e;
        } finally {
            if (response != null) {
                response.close();
            }
            synchronized (this) {
                calls.remove(download.id);
                active.remove(download.id);
                if (throwable != null && download.status == Status.DOWNLOADING) {
                    download.status = Status.FAILED;
                    fire(download, ERROR, error, throwable, -1, 0);
                }
                pump();
            }
        }
    }

    private void fire(Download download, int event) {
        fire(download, event, null, null, -1, 0);
    }

    /** Posts the event with a copy of the download as it is now to the listeners and the notification manager. */
    private void fire(Download download, final int event, final Error error, final Throwable throwable,
                      final long eta, final long speed) {
        final Download snapshot = download.copy();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FetchListener listener : listeners) {
                    switch (event) {
                        case ADDED: listener.onAdded(snapshot); break;
                        case QUEUED: listener.onQueued(snapshot, false); break;
                        case STARTED: listener.onStarted(snapshot, Collections.<DownloadBlock>emptyList(), 0); break;
                        case PROGRESS: listener.onProgress(snapshot, eta, speed); break;
                        case COMPLETED: listener.onCompleted(snapshot); break;
                        case ERROR: listener.onError(snapshot, error, throwable); break;
                        case PAUSED: listener.onPaused(snapshot); break;
                        case RESUMED: listener.onResumed(snapshot); break;
                        case CANCELLED: listener.onCancelled(snapshot); break;
                        default: listener.onRemoved(snapshot); break;
                    }
                }
                if (configuration.notificationManager != null) {
                    configuration.notificationManager.postDownloadUpdate(snapshot);
                }
            }
        });
    }

    private <R> void post(final Func<R> func, final R result) {
        if (func != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    func.call(result);
                }
            });
        }
    }
}
