package app.browser.lightweight.securebrowser.adapters;

import com.tonyodev.fetch2.Download;

import java.util.Comparator;

// Orders downloads by creation time, oldest first
final class DownLoadProgressActivitymethod implements Comparator {
    public static final DownLoadProgressActivitymethod INSTANCE = new DownLoadProgressActivitymethod();

    private DownLoadProgressActivitymethod() {
    }

    public final int compare(Object first, Object second) {
        long created = ((Download) first).getCreated();
        // Equal timestamps give 0, and Collections.sort is stable, so ties keep the order Fetch
        // returned.
        return created > ((Download) second).getCreated() ? 1 : created == ((Download) second).getCreated() ? 0 : -1;
    }
}
