package app.browser.lightweight.securebrowser.adapters;

import java.io.Serializable;

/**
 * One queued video download as stored by InactiveDownloads.
 */
public class DownloadVideo implements Serializable {
}
