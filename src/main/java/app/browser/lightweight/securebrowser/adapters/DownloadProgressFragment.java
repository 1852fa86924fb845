/*
 * Screen that lists the downloads in one Fetch group and keeps their rows current. onCreateView
 * builds a FileAdapter and asks App.fetch for the group's downloads; the callback sorts them
 * oldest first and adds each one to the adapter through showDownloads. onCreateView also registers
 * the fetch listener of an App object, and onDestroyView removes that listener. Row actions come
 * back through ActionListener and map directly to Fetch pause, resume, cancel and retry calls,
 * while progress can also arrive through onUpdate.
 */
package app.browser.lightweight.securebrowser.adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.lightweight.securebrowser.App;
import app.browser.lightweight.securebrowser.R;

import com.tonyodev.fetch2.AbstractFetchListener;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2core.Func;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The adapter and the empty-message view are static so showDownloads can reach them; they point
 * at the most recently created view.
 */
public class DownloadProgressFragment extends Fragment implements ActionListener, App.DownloadProgress {
    public static FileAdapter fileAdapter;
    public static TextView emptyMessageView;

    ImageView back;
    RecyclerView recyclerView;
    App app;
    /**
     * Forwards each Fetch event to the static adapter; only onProgress passes the real eta and
     * speed, and the other events pass -1 and 0.
     */
    private final FetchListener fetchListener = new AbstractFetchListener() {
        public void onAdded(Download download) {
            DownloadProgressFragment.fileAdapter.addDownload(download);
        }

        public void onQueued(Download download, boolean waitingOnNetwork) {
            DownloadProgressFragment.fileAdapter.update(download, -1, 0);
        }

        public void onCompleted(Download download) {
            DownloadProgressFragment.fileAdapter.update(download, -1, 0);
        }

        public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
            DownloadProgressFragment.fileAdapter.update(download, etaInMilliSeconds, downloadedBytesPerSecond);
        }

        public void onPaused(Download download) {
            DownloadProgressFragment.fileAdapter.update(download, -1, 0);
        }

        public void onResumed(Download download) {
            DownloadProgressFragment.fileAdapter.update(download, -1, 0);
        }

        public void onCancelled(Download download) {
            DownloadProgressFragment.fileAdapter.update(download, -1, 0);
        }

        public void onRemoved(Download download) {
            DownloadProgressFragment.fileAdapter.update(download, -1, 0);
        }

        public void onDeleted(Download download) {
            DownloadProgressFragment.fileAdapter.update(download, -1, 0);
        }
    };

    /**
     * DownloadProgress callback for the App object set up in onCreateView; it needs fileAdapter to
     * exist already.
     */
    public void onUpdate(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
        fileAdapter.update(download, etaInMilliSeconds, downloadedBytesPerSecond);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_down_load_progress, container, false);
        emptyMessageView = rootView.findViewById(R.id.defaultMsg);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        back = rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes the whole hosting activity, not just this fragment.
                DownloadProgressFragment.this.getActivity().finish();
            }
        });
        // The linearlayout block of this layout is hidden on this screen.
        rootView.findViewById(R.id.linearlayout).setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Overwrites the static adapter, so showDownloads and the listeners now target this view's
        // list.
        fileAdapter = new FileAdapter(this, getActivity());
        recyclerView.setAdapter(fileAdapter);
        // Registers this fragment as the DownloadProgress listener of the App object whose
        // fetchListener is added below and removed when the view is destroyed.
        app = new App();
        app.setListener(this);
        // The group's downloads arrive asynchronously through showDownloads; the listener then
        // keeps the rows updated.
        App.fetch.getDownloadsInGroup(iConstants.GROUP_ID, new GroupDownloadsCallback(getActivity())).addListener(app.fetchListener);
        return rootView;
    }

    /**
     * Needs onCreateView to have run first, since it writes to the static emptyMessageView and
     * fileAdapter.
     */
    public static void showDownloads(FragmentActivity fragmentActivity, List<Download> downloads) {
        List<Download> sortedDownloads = new ArrayList<>(downloads);
        // Sorts a copy and leaves the caller's list untouched; for example, created times 30, 10
        // and 20 are added as 10, 20, 30.
        Collections.sort(sortedDownloads, CreatedComparator.INSTANCE);
        // The empty message shows only when the group has no downloads at all.
        if (sortedDownloads.size() > 0) {
            emptyMessageView.setVisibility(View.GONE);
        } else {
            emptyMessageView.setVisibility(View.VISIBLE);
        }
        for (Download download : sortedDownloads) {
            fileAdapter.addDownload(download);
        }
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the listener added in onCreateView, so Fetch stops updating the adapter
        // after the view is gone.
        App.fetch.removeListener(app.fetchListener);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each row action is a direct call on the shared Fetch instance with the row's download id.
     */
    public void onPauseDownload(int downloadId) {
        App.fetch.pause(downloadId);
    }

    public void onResumeDownload(int downloadId) {
        App.fetch.resume(downloadId);
    }

    public void onRemoveDownload(int downloadId) {
        // The remove action calls cancel on the download.
        App.fetch.cancel(downloadId);
    }

    public void onRetryDownload(int downloadId) {
        App.fetch.retry(downloadId);
    }

    /**
     * Factory for the fragment, which takes no arguments.
     */
    public static Fragment newInstance() {
        return new DownloadProgressFragment();
    }

    // Orders downloads by creation time, oldest first
    static final class CreatedComparator implements Comparator {
        public static final CreatedComparator INSTANCE = new CreatedComparator();

        private CreatedComparator() {
        }

        /**
         * Compares the created values directly instead of subtracting them, so large timestamps
         * cannot overflow an int result.
         */
        public final int compare(Object first, Object second) {
            long created = ((Download) first).getCreated();
            // For created 5 against 9, this returns -1, so 5 sorts first.
            return created > ((Download) second).getCreated() ? 1 : created == ((Download) second).getCreated() ? 0 : -1;
        }
    }

    /**
     * Result callback for getDownloadsInGroup; passes the activity and the download list to
     * showDownloads.
     */
    static final class GroupDownloadsCallback implements Func {
        /**
         * Held until Fetch delivers the result, then handed to showDownloads.
         */
        private FragmentActivity fragmentActivity;

        public GroupDownloadsCallback(FragmentActivity fragmentActivity) {
            this.fragmentActivity = fragmentActivity;
        }

        /**
         * Expects a List of Download.
         */
        public final void call(Object downloads) {
            // The result goes through a raw List cast; each element is treated as a Download when
            // it is sorted.
            DownloadProgressFragment.showDownloads(this.fragmentActivity, (List) downloads);
        }
    }
}
