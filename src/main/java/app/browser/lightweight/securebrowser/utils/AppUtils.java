/*
 * Static helper that returns the package name of the given Context.
 */
package app.browser.lightweight.securebrowser.utils;

import android.content.Context;

public class AppUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
