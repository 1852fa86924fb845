/*
 * Callbacks a download row uses to pause, remove, resume or retry a download by id.
 */
package app.browser.lightweight.securebrowser.adapters;

public interface ActionListener {
    void onPauseDownload(int downloadId);

    void onRemoveDownload(int downloadId);

    void onResumeDownload(int downloadId);

    void onRetryDownload(int downloadId);
}
