/*
 * Extends Fetch's default download notifications and only changes how a namespace maps to a Fetch
 * instance.
 */
package app.browser.lightweight.securebrowser;

import android.content.Context;

import com.tonyodev.fetch2.DefaultFetchNotificationManager;
import com.tonyodev.fetch2.Fetch;

/**
 * Download notifications of the app's one Fetch instance (App.fetch).
 */
public class CNotificationManager extends DefaultFetchNotificationManager {

    public CNotificationManager(Context context) {
        super(context);
    }

    @Override
    public Fetch getFetchInstanceForNamespace(String namespace) {
        // Any namespace, null included, resolves to this same shared instance.
        return App.fetch;
    }
}
