/*
 * Stores and reads Bookmark records through LitePal. Every write stamps createdAt with the current
 * time before saving, so queryAll, which orders by createdat descending, lists the most recently
 * added or updated bookmark first.
 */
package app.browser.lightweight.securebrowser.adapters;

import app.browser.lightweight.securebrowser.utils.Bookmark;

import java.util.Date;
import java.util.List;

import org.litepal.LitePal;

public class BookmarkController {
    public void add(String title, String url) {
        Bookmark bookmark = new Bookmark();
        bookmark.setTitle(title);
        bookmark.setUrl(url);
        bookmark.setCreatedAt(new Date());
        bookmark.save();
    }

    public void add(Bookmark bookmark) {
        bookmark.setCreatedAt(new Date());
        bookmark.save();
    }

    public void update(Bookmark bookmark) {
        bookmark.setCreatedAt(new Date());
        bookmark.save();
    }

    public List<Bookmark> queryAll() {
        return LitePal.order("createdat desc").find(Bookmark.class);
    }

    /**
     * Returns the first record whose url matches exactly.
     */
    public Bookmark queryByUrl(String url) {
        return LitePal.where("url=?", url).findFirst(Bookmark.class);
    }
}
