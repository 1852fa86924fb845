/*
 * Keeps a list of completed-video strings and persists it by Java serialization of the whole
 * object to completed.dat in the app's files directory. load returns the stored object, or an
 * empty one when the file is missing or can't be read. addVideo saves after every addition.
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

public class CompletedVideos implements Serializable {
    private List<String> videos = new ArrayList<>();

    public void addVideo(Context context, String video) {
        // Newest entries go first, and each addition rewrites the whole file.
        this.videos.add(0, video);
        save(context);
    }

    public List<String> getVideos() {
        return this.videos;
    }

    public static CompletedVideos load(Context context) {
        CompletedVideos completedVideos = new CompletedVideos();
        File file = new File(context.getFilesDir(), "completed.dat");
        if (!file.exists()) {
            return completedVideos;
        }
        try (FileInputStream fileInputStream = new FileInputStream(file);
             ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream)) {
            completedVideos = (CompletedVideos) objectInputStream.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return completedVideos;
        }
        return completedVideos;
    }

    public void save(Context context) {
        // Opening the output stream truncates the file, and write errors are only logged.
        try (FileOutputStream fileOutputStream = new FileOutputStream(new File(context.getFilesDir(), "completed.dat"));
             ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream)) {
            objectOutputStream.writeObject(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
