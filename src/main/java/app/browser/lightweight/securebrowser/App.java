/*
 * Application subclass that sets up shared services when the process starts: a Fetch download
 * client, LitePal, Fragmentation and FileDownloader. Every Fetch event passes through one
 * listener, which forwards the download's state to the single registered DownloadProgress
 * callback. On completion it also media-scans the file and removes the download's record from
 * Fetch. The static instance and fetch fields are only set in onCreate, so code that reads them
 * earlier sees null. It also holds a back-press listener and a DownloadManager service Intent for
 * other components to read.
 */
package app.browser.lightweight.securebrowser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.widget.Toast;

import androidx.multidex.MultiDexApplication;

import app.browser.lightweight.securebrowser.adapters.DownloadManager;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.tonyodev.fetch2.AbstractFetchListener;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2okhttp.OkHttpDownloader;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.Fragmentation;
import me.yokeyword.fragmentation.helper.ExceptionHandler;

import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.litepal.LitePal;

public class App extends MultiDexApplication {

    /**
     * Set in onCreate; the application object lives as long as the process, so keeping it in a
     * static field does not outlive it.
     */
    @SuppressLint("StaticFieldLeak")
    private static App instance;
    /**
     * Single callback slot: setListener replaces any earlier receiver, and while it is null,
     * events are not forwarded.
     */
    DownloadProgress downloadProgress;
    static String TAG = "MyApp";
    /**
     * Assigned in fetchInit from onCreate; null before that.
     */
    public static Fetch fetch;
    private Intent downloadService;
    public static ArrayList<Integer> integers = new ArrayList<>();
    /**
     * Set to this in onCreate; the listener's toast and the media scanner use it.
     */
    Context context;
    /**
     * Registered with Fetch in fetchInit. Every event except onProgress forwards an eta of -1 and
     * a speed of 0, so a receiver can tell no live progress figures came with it.
     */
    public final FetchListener fetchListener = new AbstractFetchListener() {
        @Override
        public void onStarted(Download download, List<? extends DownloadBlock> downloadBlocks, int totalBlocks) {
            super.onStarted(download, downloadBlocks, totalBlocks);
        }

        @Override
        public void onAdded(Download download) {
            try {
                // Any exception from showing the toast is printed and swallowed, so it does not
                // escape the Fetch callback.
                Toast.makeText(context, "Download starting...", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onQueued(@NotNull Download download, boolean waitingOnNetwork) {

            if (downloadProgress != null) {
                downloadProgress.onUpdate(download, -1, 0);
            }
        }


        @Override
        public void onCompleted(@NotNull Download download) {
            // The file is scanned before the record is removed; the Download object passed to the
            // callback still carries the file path and id afterwards.
            scanFile(download.getFile());
            fetch.remove(download.getId());
            if (downloadProgress != null) {
                downloadProgress.onUpdate(download, -1, 0);
            }
        }

        @Override
        public void onError(@NotNull Download download, @NotNull com.tonyodev.fetch2.Error error, @Nullable Throwable throwable) {
            super.onError(download, error, throwable);
            if (downloadProgress != null) {
                downloadProgress.onUpdate(download, -1, 0);
            }
        }

        @Override
        public void onProgress(@NotNull Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {

            if (downloadProgress != null) {
                downloadProgress.onUpdate(download, etaInMilliSeconds, downloadedBytesPerSecond);
            }
        }

        @Override
        public void onPaused(@NotNull Download download) {
            if (downloadProgress != null) {
                downloadProgress.onUpdate(download, -1, 0);
            }
        }

        @Override
        public void onResumed(@NotNull Download download) {
            if (downloadProgress != null) {
                downloadProgress.onUpdate(download, -1, 0);
            }
        }

        @Override
        public void onCancelled(@NotNull Download download) {
            fetch.cancel(download.getId());
            if (downloadProgress != null) {
                downloadProgress.onUpdate(download, -1, 0);
            }
        }

        @Override
        public void onRemoved(@NotNull Download download) {
            fetch.remove(download.getId());
            if (downloadProgress != null) {
                downloadProgress.onUpdate(download, -1, 0);
            }
        }

        @Override
        public void onDeleted(@NotNull Download download) {
            if (downloadProgress != null) {
                downloadProgress.onUpdate(download, -1, 0);
            }
        }

    };

    private void fetchInit() {
        // Allows up to 10 downloads at once, posts notifications through CNotificationManager and
        // fetches over a default OkHttp client.
        final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                .setDownloadConcurrentLimit(10)
                .setNotificationManager(new CNotificationManager(this))
                .setHttpDownloader(new OkHttpDownloader(new OkHttpClient.Builder().build()))
                .build();
        fetch = Fetch.Impl.getInstance(fetchConfiguration);
        // NetworkType.ALL lets queued downloads run on any connection type rather than waiting for
        // a particular one.
        fetch.setGlobalNetworkType(NetworkType.ALL);
        fetch.addListener(fetchListener);

    }

    public void setListener(DownloadProgress downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public interface DownloadProgress {
        void onUpdate(@NotNull Download download, long etaInMilliSeconds, long downloadedBytesPerSecond);
    }

    /**
     * Registers the file with the media scanner, always declaring it video/mp4 whatever its real
     * type. The completion callback does nothing, and any exception is printed and ignored.
     */
    private void scanFile(String path) {
        try {
            MediaScannerConnection.scanFile(context,
                    new String[]{path}, new String[]{"video/mp4"},
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns null if called before onCreate has run.
     */
    public static App getInstance() {
        return instance;
    }

    private MainActivity.OnBackPressedListener onBackPressedListener;

    /**
     * instance and context are set before fetchInit, so listener callbacks that fire afterwards
     * already have a context to use.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = this;
        fetchInit();

        LitePal.initialize(this);

        // Stack view mode 0 with debug on; the handler discards every exception Fragmentation
        // reports.
        Fragmentation.builder()
                .stackViewMode(0)
                .debug(true)
                .handleException(new ExceptionHandler() {
                    @Override
                    public void onException(Exception e) {
                        // exceptions are ignored
                    }
                })
                .install();
        // Only builds the Intent; nothing here starts the service. Callers get it through
        // getDownloadService.
        downloadService = new Intent(getApplicationContext(), DownloadManager.class);
        // FileDownloader uses URL connections with 15000 ms connect and read timeouts.
        FileDownloader.setupOnApplicationOnCreate(this)
                .connectionCreator(new FileDownloadUrlConnection
                        .Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15_000) // set connection timeout.
                        .readTimeout(15_000) // set read timeout.
                ))
                .commit();
        // The returned preferences object is discarded; the call only opens, or creates, the named
        // private preference file.
        getSharedPreferences(getString(R.string.pref_file_name), MODE_PRIVATE);
    }

    /**
     * Returns null until setOnBackPressedListener has been called.
     */
    public MainActivity.OnBackPressedListener getOnBackPressedListener() {
        return onBackPressedListener;
    }

    public void setOnBackPressedListener(MainActivity.OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    public Intent getDownloadService() {
        return downloadService;
    }

}
