package app.browser.lightweight.securebrowser.adapters;

import android.view.View;

/**
 * Holds the adapter, holder and row data so that a click can be forwarded with the clicked view to
 * FileAdapter.onBindViewHolder0.
 */
final class FileAdapter_FAILED implements View.OnClickListener {
    private final FileAdapter fileAdapter;
    private final FileAdapter.ViewHolder viewHolder;
    private final FileAdapter.DownloadData data;

    public FileAdapter_FAILED(FileAdapter fileAdapter, FileAdapter.ViewHolder viewHolder, FileAdapter.DownloadData data) {
        this.fileAdapter = fileAdapter;
        this.viewHolder = viewHolder;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        // This listener has no logic of its own.
        FileAdapter.onBindViewHolder0(this.fileAdapter, this.viewHolder, this.data, view);
    }
}
