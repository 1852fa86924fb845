/*
 * Static helpers used across the browser screens. They read the night-mode preference, turn
 * bitmaps into PNG bytes and back so they can be stored as bytes, format byte counts as readable
 * sizes, and close the soft keyboard for a given window.
 */
package app.browser.lightweight.securebrowser.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import app.browser.lightweight.securebrowser.R;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

public class Utils {

    /**
     * Reads the flag MainActivity writes on switch_night_mode.
     */
    public static boolean isNightMode(Context context) {
        // If the preference file or the key is missing, getBoolean returns its default of false,
        // so night mode stays off until the flag is written.
        return context.getSharedPreferences(context.getString(R.string.pref_file_name), Context.MODE_PRIVATE)
                .getBoolean(context.getString(R.string.pref_key_night_mode), false);
    }

    /**
     * PNG bytes of the bitmap.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value, so bytesToBitmap gives back a bitmap with
        // the same width and height.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public static Bitmap bytesToBitmap(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Example: 1536 gives "1.50 KB", 500 gives "500 B".
     */
    public static String getPrintSize(long size) {
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2f KB", size / 1024.0);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.2f MB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2f GB", size / (1024.0 * 1024 * 1024));
    }

    public static void hideSoftKeyboard(Activity activity, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }
}
