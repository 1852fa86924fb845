package app.browser.lightweight.securebrowser.adapters;

import java.io.Serializable;

/**
 * One queued video download as stored by InactiveDownloads; no member is read yet.
 */
public class DownloadVideo implements Serializable {
}
