package app.browser.lightweight.securebrowser;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Test helpers: start the app's launcher activity and find what is on its screen. */
public final class Screens {

    private Screens() {
    }

    /** Starts MainActivity as Android does after App.onCreate, and runs its pending work. */
    public static MainActivity start() {
        MainActivity.mDownloadFragment = null;
        // Each test has its own storage folders, but FileProvider keeps the roots it first saw.
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Sends an action to the host the way the app's fragments do. */
    public static void send(MainActivity activity, String action) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "test");
        bundle.putString("action", action);
        activity.onFragmentInteraction(bundle);
        idle();
    }

    /** The shown fragment of the given type, searched through child fragments too, or null. */
    public static <T extends Fragment> T shown(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (!fragment.isAdded() || fragment.isHidden()) {
                continue;
            }
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T child = shown(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** The first visible view under root whose text equals text, or null. */
    public static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
