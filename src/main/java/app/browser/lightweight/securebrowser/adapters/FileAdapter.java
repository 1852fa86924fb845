/*
 * Keeps one DownloadData row per Fetch download id and binds each to a row view. Every change goes
 * through update, which receives the latest Download snapshot with an ETA and a speed, then
 * patches, appends or drops the matching row and notifies RecyclerView of that one position.
 * Binding reads only the stored snapshot, so a row shows the last update it was given. Row buttons
 * disable themselves and forward the id to the ActionListener, and the button is enabled again
 * when a later update rebinds the row. The shared empty-message view is switched whenever the list
 * gains or loses a row.
 */
package app.browser.lightweight.securebrowser.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.lightweight.securebrowser.MainActivity;
import app.browser.lightweight.securebrowser.R;
import app.browser.lightweight.securebrowser.fragments.Constant;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the Fetch downloads for DownloadProgressFragment: name, status, progress, size, speed
 * and time left, and one button whose action follows the status (pause, resume or retry). A long
 * press asks before handing the download to ActionListener.onRemoveDownload. A download leaves the
 * list once it is removed, deleted or cancelled (the page's remove action cancels it).
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> {

    /**
     * Rows stay in insertion order, and an id appears at most once because update searches for it
     * before adding.
     */
    private final List<DownloadData> downloads = new ArrayList<>();
    private final ActionListener actionListener;
    private final Context context;

    public FileAdapter(ActionListener actionListener, Context context) {
        this.actionListener = actionListener;
        this.context = context;
    }

    public void addDownload(Download download) {
        // A new row starts with no ETA and no speed, so neither is shown until an update brings
        // real values.
        update(download, -1, 0);
    }

    /**
     * Updates the row of this download, adds one if it has none yet, or drops it when the
     * download has gone.
     */
    public void update(Download download, long eta, long downloadedBytesPerSecond) {
        Status status = download.getStatus();
        // Removed, deleted and cancelled count as gone; every other status keeps or creates a row.
        boolean gone = status == Status.REMOVED || status == Status.DELETED || status == Status.CANCELLED;
        // A linear search by id, so each update costs time in proportion to the number of rows.
        for (int i = 0; i < downloads.size(); i++) {
            DownloadData data = downloads.get(i);
            if (data.id == download.getId()) {
                if (gone) {
                    // Removing by index inside the loop is harmless because the method returns
                    // right after.
                    downloads.remove(i);
                    notifyItemRemoved(i);
                    showEmptyMessage();
                } else {
                    data.download = download;
                    data.eta = eta;
                    data.downloadedBytesPerSecond = downloadedBytesPerSecond;
                    // Only this position is rebound, which runs onBindViewHolder again with the
                    // new snapshot.
                    notifyItemChanged(i);
                }
                return;
            }
        }
        // A gone download that has no row is ignored, so a cancel for an unknown id adds nothing.
        if (!gone) {
            DownloadData data = new DownloadData();
            data.id = download.getId();
            data.download = download;
            data.eta = eta;
            data.downloadedBytesPerSecond = downloadedBytesPerSecond;
            downloads.add(data);
            // New rows go at the end; for example, with 3 rows the new one is inserted at index 3.
            notifyItemInserted(downloads.size() - 1);
            showEmptyMessage();
        }
    }

    /**
     * The view is null until DownloadProgressFragment has built its layout, so updates that arrive
     * earlier only skip the message.
     */
    private void showEmptyMessage() {
        if (DownloadProgressFragment.emptyMessageView != null) {
            DownloadProgressFragment.emptyMessageView.setVisibility(downloads.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.download_progress_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final DownloadData data = downloads.get(position);
        final Download download = data.download;
        // The title is the last segment of the target file path; a path ending in clip.mp4 gives
        // clip.mp4.
        final String name = new File(download.getFile()).getName();
        Status status = download.getStatus();
        holder.titleTextView.setText(name);
        holder.statusTextView.setText(getStatusText(status));

        int progress = download.getProgress();
        // A negative progress shows an empty bar and no percentage text.
        holder.progressBar.setProgress(Math.max(progress, 0));
        holder.progressTextView.setText(progress < 0 ? "" : progress + "%");
        String size = Constant.getFileSize(download.getDownloaded(), context);
        // The total is added only when it is positive, so an unknown size shows the downloaded
        // amount alone.
        if (download.getTotal() > 0) {
            size = size + " / " + Constant.getFileSize(download.getTotal(), context);
        }
        holder.sizeTextView.setText(size);
        // addDownload and every non-progress update store eta -1 and speed 0, which blanks both
        // fields; they show only while the status is DOWNLOADING.
        boolean running = status == Status.DOWNLOADING;
        holder.speedTextView.setText(running && data.downloadedBytesPerSecond > 0
                ? context.getString(R.string.dl_speed, Constant.getFileSize(data.downloadedBytesPerSecond, context)) : "");
        holder.etaTextView.setText(running && data.eta >= 0
                ? context.getString(R.string.dl_eta, MainActivity.formatMilliSeconds(data.eta)) : "");

        // Holders are recycled, so the enabled state and visibility left by another row or an
        // earlier click must be reset before the status sets up the button.
        holder.actionButton.setEnabled(true);
        holder.actionButton.setVisibility(View.VISIBLE);
        // The status picks the click action: failed retries, paused or newly added resumes, and
        // downloading or queued pauses.
        switch (status) {
            case FAILED:
                holder.actionButton.setText(R.string.dl_failed);
                holder.actionButton.setOnClickListener(new RetryClickListener(this, holder, data));
                break;
            case PAUSED:
            case ADDED:
                holder.actionButton.setText(R.string.dl_paused);
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Disabling blocks repeat taps until a later update rebinds the row.
                        view.setEnabled(false);
                        actionListener.onResumeDownload(data.download.getId());
                    }
                });
                break;
            case DOWNLOADING:
            case QUEUED:
                holder.actionButton.setText(R.string.dl_downloading);
                holder.actionButton.setOnClickListener(new PauseClickListener(this, holder, data));
                break;
            // Completed and any other unlisted status get no action; INVISIBLE rather than GONE
            // keeps the row layout from shifting.
            default:
                holder.actionButton.setOnClickListener(null);
                holder.actionButton.setVisibility(View.INVISIBLE);
                break;
        }

        // The listener captures this bind's name and data, so a recycled holder gets its own on
        // each bind.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                new AlertDialog.Builder(context)
                        .setMessage(context.getString(R.string.dl_remove_msg, name))
                        .setPositiveButton(R.string.dl_remove, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The row is not removed here; it goes only when update later
                                // receives the download with a gone status.
                                actionListener.onRemoveDownload(data.download.getId());
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                return true;
            }
        });
    }

    /**
     * Statuses not listed, such as ADDED, give an empty status line.
     */
    private String getStatusText(Status status) {
        switch (status) {
            case QUEUED:
                return context.getString(R.string.dl_pending);
            case DOWNLOADING:
                return context.getString(R.string.downloading);
            case PAUSED:
                return context.getString(R.string.dl_status_paused);
            case COMPLETED:
                return context.getString(R.string.dl_status_completed);
            case FAILED:
                return context.getString(R.string.dl_status_failed);
            case CANCELLED:
                return context.getString(R.string.dl_status_cancelled);
            default:
                return "";
        }
    }

    @Override
    public int getItemCount() {
        return downloads.size();
    }

    /**
     * Retry button of a failed download (RetryClickListener).
     */
    static void retryClicked(FileAdapter fileAdapter, ViewHolder viewHolder, DownloadData data, View view) {
        // The id is read from data at click time, so it comes from the newest snapshot update has
        // stored.
        view.setEnabled(false);
        fileAdapter.actionListener.onRetryDownload(data.download.getId());
    }

    /**
     * Pause button of a queued or running download (PauseClickListener).
     */
    static void pauseClicked(FileAdapter fileAdapter, ViewHolder viewHolder, DownloadData data, View view) {
        // The same disable-then-forward pattern as retry; the request goes through the adapter's
        // ActionListener.
        view.setEnabled(false);
        fileAdapter.actionListener.onPauseDownload(data.download.getId());
    }

    /**
     * Holds the adapter, holder and row data so that a click can be forwarded with the clicked view to
     * FileAdapter.retryClicked.
     */
    static final class RetryClickListener implements View.OnClickListener {
        private final FileAdapter fileAdapter;
        private final FileAdapter.ViewHolder viewHolder;
        private final FileAdapter.DownloadData data;

        public RetryClickListener(FileAdapter fileAdapter, FileAdapter.ViewHolder viewHolder, FileAdapter.DownloadData data) {
            this.fileAdapter = fileAdapter;
            this.viewHolder = viewHolder;
            this.data = data;
        }

        @Override
        public final void onClick(View view) {
            FileAdapter.retryClicked(this.fileAdapter, this.viewHolder, this.data, view);
        }
    }

    /**
     * Holds the adapter, holder and row data so that a click can be forwarded with the clicked view to
     * FileAdapter.pauseClicked.
     */
    static final class PauseClickListener implements View.OnClickListener {
        private final FileAdapter fileAdapter;
        private final FileAdapter.ViewHolder viewHolder;
        private final FileAdapter.DownloadData downloadData;

        public PauseClickListener(FileAdapter fileAdapter, FileAdapter.ViewHolder viewHolder, FileAdapter.DownloadData downloadData) {
            this.fileAdapter = fileAdapter;
            this.viewHolder = viewHolder;
            this.downloadData = downloadData;
        }

        @Override
        public final void onClick(View view) {
            FileAdapter.pauseClicked(this.fileAdapter, this.viewHolder, this.downloadData, view);
        }
    }

    /**
     * Mutable state for one row: the latest snapshot, plus the ETA and speed from the update that
     * delivered it. id copies download.getId() and is the key update searches by.
     */
    public static class DownloadData {
        public int id;
        public Download download;
        /**
         * -1 means no known ETA; binding hides the ETA for any negative value.
         */
        long eta = -1;
        long downloadedBytesPerSecond = 0;
    }

    /**
     * Each child view is looked up once per inflated row, so binding makes no findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleTextView;
        final TextView statusTextView;
        final ProgressBar progressBar;
        final TextView progressTextView;
        final TextView sizeTextView;
        final TextView speedTextView;
        final TextView etaTextView;
        final Button actionButton;

        ViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.download_title);
            statusTextView = itemView.findViewById(R.id.download_status);
            progressBar = itemView.findViewById(R.id.download_progress_bar);
            progressTextView = itemView.findViewById(R.id.download_progress_text);
            sizeTextView = itemView.findViewById(R.id.download_size);
            speedTextView = itemView.findViewById(R.id.download_speed);
            etaTextView = itemView.findViewById(R.id.download_eta);
            actionButton = itemView.findViewById(R.id.download_action);
        }
    }
}
