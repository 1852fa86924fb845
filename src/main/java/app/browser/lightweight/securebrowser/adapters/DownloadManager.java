package app.browser.lightweight.securebrowser.adapters;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The download service App builds an Intent for (App.getDownloadService); nothing binds to it.
 */
public class DownloadManager extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
