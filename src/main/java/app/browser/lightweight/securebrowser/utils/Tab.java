package app.browser.lightweight.securebrowser.utils;

import android.graphics.Bitmap;

import org.litepal.crud.LitePalSupport;

/**
 * One stored browser tab. The thumbnail is kept in memory only; a Bitmap field is not a column.
 */
public class Tab extends LitePalSupport {

    private long id;
    private String title;
    private String url;
    private Bitmap thumbnail;

    public Tab() {
    }

    public Tab(String title, String url, Bitmap thumbnail) {
        this.title = title;
        this.url = url;
        this.thumbnail = thumbnail;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }
}
