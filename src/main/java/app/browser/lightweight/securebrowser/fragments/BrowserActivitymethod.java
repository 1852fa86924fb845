package app.browser.lightweight.securebrowser.fragments;

import android.content.Context;

import com.tonyodev.fetch2core.Func;

/**
 * Fetch error callback that passes the stored context and the error to
 * BrowserFragment.downloadVideo1.
 */
final class BrowserActivitymethod implements Func<com.tonyodev.fetch2.Error> {
    private final Context context;

    public BrowserActivitymethod(Context context) {
        this.context = context;
    }
    @Override
    public final void call(com.tonyodev.fetch2.Error error) {
        BrowserFragment.downloadVideo1(context, error);
    }
}
