/*
 * Stores and reads History rows through LitePal. add and update both stamp createdAt with the
 * current time before saving, so queryAll, sorted by createdat descending, lists the most recently
 * added or revisited entry first.
 */
package app.browser.lightweight.securebrowser.adapters;

import app.browser.lightweight.securebrowser.utils.History;

import java.util.Date;
import java.util.List;

import org.litepal.LitePal;

public class HistoryController {
    public void add(History history) {
        history.setCreatedAt(new Date());
        history.save();
    }

    public List<History> queryAll() {
        return LitePal.order("createdat desc").find(History.class);
    }

    public void update(History history) {
        history.setCreatedAt(new Date());
        history.save();
    }

    public History queryByUrl(String url) {
        return LitePal.where("url=?", url).findFirst(History.class);
    }
}
