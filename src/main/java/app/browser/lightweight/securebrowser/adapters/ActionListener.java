package app.browser.lightweight.securebrowser.adapters;

/**
 * Row actions on a download; each int is the download id passed on to Fetch.
 */
public interface ActionListener {
    void onPauseDownload(int i);

    void onRemoveDownload(int i);

    void onResumeDownload(int i);

    void onRetryDownload(int i);
}
