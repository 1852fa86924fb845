package app.browser.lightweight.securebrowser.utils;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

import java.util.Date;

/**
 * A site on the home grid. The url may also be one of the built-in keys (StatusSaver, Downloads,
 * HowtoDownload, RateUs, Share). addBtn marks the unsaved "add" tile and is not stored.
 */
public class Shortcut extends LitePalSupport {

    private long id;
    private String title;
    private String url;
    private byte[] icon;
    private Date createdAt;
    @Column(ignore = true)
    private boolean addBtn;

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

    public byte[] getIcon() {
        return icon;
    }

    public void setIcon(byte[] icon) {
        this.icon = icon;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isAddBtn() {
        return addBtn;
    }

    public void setAddBtn(boolean addBtn) {
        this.addBtn = addBtn;
    }
}
