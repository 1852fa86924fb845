/*
 * Callback that receives a DownloadVideo to be downloaded with a new link.
 */
package app.browser.lightweight.securebrowser.adapters;

public interface OnDownloadWithNewLinkListener {
    void onDownloadWithNewLink(DownloadVideo downloadVideo);
}
