package app.browser.lightweight.securebrowser.fragments;

import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.Func;

/**
 * Stateless Fetch request callback shared as a singleton, forwarding to
 * BrowserFragment.downloadVideo3.
 */
final class BrowserActivitymethod1 implements Func<Request> {
     public static final BrowserActivitymethod1 INSTANCE = new BrowserActivitymethod1();

    private BrowserActivitymethod1() {
    }

    @Override
    public final void call(Request request) {
          BrowserFragment.downloadVideo3(request);
    }
}
