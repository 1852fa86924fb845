/*
 * Keeps a list of DownloadVideo entries and persists the whole object with Java serialization to
 * inactive.dat in the app's files directory. Each add rewrites the file at once, and load rebuilds
 * the object from that file.
 */
package app.browser.lightweight.securebrowser.adapters;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InactiveDownloads implements Serializable {
    private List<DownloadVideo> inactiveDownloads = new ArrayList<>();

    public void add(Context context, DownloadVideo downloadVideo) {
        inactiveDownloads.add(downloadVideo);
        save(context);
    }

    public static InactiveDownloads load(Context context) {
        File inactive = new File(context.getFilesDir(), "inactive.dat");
        InactiveDownloads inactiveDownloads = new InactiveDownloads();
        // A missing file yields an empty instance instead of an error.
        if (!inactive.exists()) {
            return inactiveDownloads;
        }

        try (FileInputStream fileIn = new FileInputStream(inactive);
             ObjectInputStream objectIn = new ObjectInputStream(fileIn)) {
            // If reading fails with an I/O or class lookup error, the empty instance created above
            // is returned.
            inactiveDownloads = (InactiveDownloads) objectIn.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }

        return inactiveDownloads;
    }

    public void save(Context context) {
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "inactive.dat"));
             ObjectOutputStream os = new ObjectOutputStream(out)) {
            // Writing this object serializes the list too, so each DownloadVideo must be
            // serializable; otherwise the write fails with an IOException that is only printed.
            os.writeObject(this);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public List<DownloadVideo> getInactiveDownloads() {
        return inactiveDownloads;
    }
}
