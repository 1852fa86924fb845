/*
 * Stores one address-bar entry as a LitePal row. createdAt has a setter but no getter, yet queries
 * can still sort by its column.
 */
package app.browser.lightweight.securebrowser.utils;

import org.litepal.crud.LitePalSupport;

import java.util.Date;

/**
 * Text typed into the address bar, listed newest first by InputUrlFragment.
 */
public class InputHistory extends LitePalSupport {

    private long id;
    private String title;
    private String url;
    private Date createdAt;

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

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}
