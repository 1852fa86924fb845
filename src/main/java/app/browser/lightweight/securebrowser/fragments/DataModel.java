package app.browser.lightweight.securebrowser.fragments;

import android.net.Uri;

/**
 * Holds one saved video or image file. uri and album_id are not set by the constructor and stay
 * null until assigned directly.
 */
public class DataModel {
    public Uri uri;
    public String name;
    public String size;
    public String path;
    public String date;
    public String duration;
    public Long album_id;

    /**
     * All five arguments are strings, so the order name, size, path, date, duration must match at
     * every call site.
     */
    public DataModel(String name, String size, String path, String date,String duration) {
        this.name = name;
        this.size = size;
        this.path = path;
        this.date = date;
        this.duration = duration;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getDuration() {
        return duration;
    }

    public String getSize() {
        return size;
    }

    public String getDate() {
        return date;
    }
    public Uri getURI() {
        return uri;
    }

    public Long getAlbumid() {
        return album_id;
    }

}
