package app.browser.lightweight.securebrowser.utils;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

import java.io.Serializable;
import java.util.Date;

/**
 * A stored bookmark. Serializable so EditBookmark can take it as an argument. itemTitle marks a
 * day-title row of the list and checked a selected row; neither is stored.
 */
public class Bookmark extends LitePalSupport implements Serializable {

    private long id;
    private String title;
    private String url;
    private Date createdAt;
    @Column(ignore = true)
    private boolean itemTitle;
    @Column(ignore = true)
    private boolean checked;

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

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isItemTitle() {
        return itemTitle;
    }

    public void setItemTitle(boolean itemTitle) {
        this.itemTitle = itemTitle;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
