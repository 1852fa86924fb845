package app.browser.lightweight.securebrowser.adapters;

import androidx.fragment.app.FragmentActivity;

import com.tonyodev.fetch2core.Func;

import java.util.List;

/**
 * Result callback for getDownloadsInGroup; passes the activity and the download list to
 * onCreate1method.
 */
final class DownLoadProgressActivitymethod1 implements Func {
    private FragmentActivity fragmentActivity;

    public DownLoadProgressActivitymethod1(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
    }

    /**
     * Expects a List of Download; the cast is not checked here.
     */
    public final void call(Object downloads) {
        DownLoadProgressActivity1.onCreate1method(this.fragmentActivity, (List) downloads);
    }
}
