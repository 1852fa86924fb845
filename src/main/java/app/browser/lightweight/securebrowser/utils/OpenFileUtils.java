package app.browser.lightweight.securebrowser.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class OpenFileUtils {

    /**
     * Opens the file in an app that views this MIME type, through the app's FileProvider. When no
     * app can, nothing opens.
     */
    public static void openAndroidFile(Context context, String path, String mimeType) {
        Uri uri = FileProvider.getUriForFile(context, "app.browser.lightweight.securebrowser.provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
