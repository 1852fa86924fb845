/*
 * Static helpers for saved media: they resolve the download folder under external storage, name a
 * saved video from its URL, and format byte counts in binary units.
 */
package app.browser.lightweight.securebrowser.fragments;

import android.content.Context;
import android.os.Environment;

import app.browser.lightweight.securebrowser.MainActivity;
import app.browser.lightweight.securebrowser.R;

import java.io.File;
import java.text.SimpleDateFormat;

public class Constant {

    public static String getSaveDir(){
        File saveDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), MainActivity.DOWNLOAD_DIRECTORY);
        // mkdir creates only the last directory level, and the path is returned whether or not
        // creation succeeded.
        if (!saveDir.exists()) {
            saveDir.mkdir();
        }
        return saveDir.getAbsolutePath();
    }

    public static String getTitleOfUrl(String url) {
        // The current time is the fallback title, kept when the URL slice throws. For example,
        // ".../clips/cat.mp4" gives "cat", while a URL with no ".mp4" makes the end index -1, so
        // the slice throws and the timestamp stays.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh-mm-ss");
        String title = sdf.format(System.currentTimeMillis());
        try {
            title = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".mp4"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }

    public static String getFileSize(long size, Context context) {
        // A null context yields an empty string instead of a formatted size.
        if (context == null) {
            return "";
        }
        if (size < 1024) {
            return String.format(context.getString(R.string.app_size_b), (double) size);
        }
        // Units step at powers of 1024. For example, 1536 bytes is below 1024², so 1.5 is passed
        // to the KiB format.
        if ((double) size < Math.pow(1024.0d, 2.0d)) {
            return String.format(context.getString(R.string.app_size_kib), ((double) size) / 1024.0d);
        } else if (((double) size) < Math.pow(1024.0d, 3.0d)) {
            return String.format(context.getString(R.string.app_size_mib), ((double) size) / Math.pow(1024.0d, 2.0d));
        } else {
            return String.format(context.getString(R.string.app_size_gib), ((double) size) / Math.pow(1024.0d, 3.0d));
        }
    }
}
