/*
 * Wraps a single DownloadFile in a final field set once by the constructor.
 */
package app.browser.lightweight.securebrowser.utils;

public class DownloadMessage {

	public final DownloadFile file;

	public DownloadMessage(DownloadFile file) {
		this.file = file;
	}

}
