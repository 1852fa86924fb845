/*
 * Persists InputHistory rows through LitePal. add and update both set createdAt to now before
 * saving, and queryAll orders by createdat descending, so the latest entry comes first. queryByUrl
 * returns the first row whose url column matches.
 */
package app.browser.lightweight.securebrowser.adapters;

import app.browser.lightweight.securebrowser.utils.InputHistory;

import java.util.Date;
import java.util.List;

import org.litepal.LitePal;

public class InputHistoryController {
    public void add(InputHistory inputHistory) {
        inputHistory.setCreatedAt(new Date());
        inputHistory.save();
    }

    public List<InputHistory> queryAll() {
        return LitePal.order("createdat desc").find(InputHistory.class);
    }

    public void update(InputHistory inputHistory) {
        inputHistory.setCreatedAt(new Date());
        inputHistory.save();
    }

    public InputHistory queryByUrl(String url) {
        return LitePal.where("url=?", url).findFirst(InputHistory.class);
    }
}
