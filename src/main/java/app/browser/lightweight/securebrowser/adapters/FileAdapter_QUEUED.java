package app.browser.lightweight.securebrowser.adapters;

import android.view.View;

/**
 * Holds the adapter, holder and row data so that a click can be forwarded with the clicked view to
 * FileAdapter.onBindViewHolder2.
 */
final class FileAdapter_QUEUED implements View.OnClickListener {
    private final FileAdapter fileAdapter;
    private final FileAdapter.ViewHolder viewHolder;
    private final FileAdapter.DownloadData downloadData;

    public FileAdapter_QUEUED(FileAdapter fileAdapter, FileAdapter.ViewHolder viewHolder, FileAdapter.DownloadData downloadData) {
        this.fileAdapter = fileAdapter;
        this.viewHolder = viewHolder;
        this.downloadData = downloadData;
    }

    @Override
    public final void onClick(View view) {
        // This listener adds no logic.
        FileAdapter.onBindViewHolder2(this.fileAdapter, this.viewHolder, this.downloadData, view);
    }
}
