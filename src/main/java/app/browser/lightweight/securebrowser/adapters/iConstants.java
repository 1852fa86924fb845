package app.browser.lightweight.securebrowser.adapters;

/**
 * The Fetch group of the video downloads; DownloadProgressFragment lists only this group.
 */
public interface iConstants {
    int GROUP_ID = 1;
}
