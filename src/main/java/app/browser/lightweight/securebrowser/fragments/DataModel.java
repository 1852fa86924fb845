package app.browser.lightweight.securebrowser.fragments;

import android.net.Uri;

/**
 * Holds one audio entry. uri and album_id are not set by the constructor and stay null until
 * assigned directly.
 */
public class DataModel {
    public Uri uri;
    public String Audioname;
    public String ASize;
    public String Audiopath;
    public String Date;
    public String ADuration;
    public Long album_id;

    /**
     * All five arguments are strings, so the order name, size, path, date, duration must match at
     * every call site.
     */
    public DataModel(String audioname, String asize, String audiopath, String date,String duration) {
        this.Audioname = audioname;
        this.ASize = asize;
        this.Audiopath = audiopath;
        this.Date = date;
        this.ADuration = duration;
    }


    public void setAudio_name(String audio_name) {
        this.Audioname = audio_name;
    }

    public void setAudio_path(String audio_path) {
        this.Audiopath = audio_path;
    }

    public String getAudioName() {
        return Audioname;
    }

    public String getAudioPath() {
        return Audiopath;
    }

    public String getDuration() {
        return ADuration;
    }

    public String getSize() {
        return ASize;
    }

    public String getDate() {
        return Date;
    }
    public Uri getURI() {
        return uri;
    }

    public Long getAlbumid() {
        return album_id;
    }

}
