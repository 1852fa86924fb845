/*
 * Persists Shortcut rows through LitePal and builds the list shown in the shortcut grid. Saves set
 * createdAt to now, so queryAll returns the newest first. queryAllWithAdd returns the oldest first
 * and appends one extra, unsaved Shortcut flagged as the add button.
 */
package app.browser.lightweight.securebrowser.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.browser.lightweight.securebrowser.R;
import app.browser.lightweight.securebrowser.utils.Shortcut;
import app.browser.lightweight.securebrowser.utils.Utils;

import java.util.Date;
import java.util.List;

import org.litepal.LitePal;

public class ShortcutController {
    /**
     * Used only by queryAllWithAdd, which reads the add label and the add icon from resources.
     */
    Context context;

    public ShortcutController(Context context) {
        this.context = context;
    }

    public void add(Shortcut shortcut) {
        shortcut.setCreatedAt(new Date());
        shortcut.save();
    }

    /**
     * The icon is optional. When given, it is stored as bytes through Utils.bitmapToBytes.
     */
    public void add(String title, String url, Bitmap icon) {
        Shortcut shortcut = new Shortcut();
        shortcut.setUrl(url);
        shortcut.setTitle(title);
        if (icon != null) {
            shortcut.setIcon(Utils.bitmapToBytes(icon));
        }
        shortcut.setCreatedAt(new Date());
        shortcut.save();
    }

    public List<Shortcut> queryAll() {
        return LitePal.order("createdat desc").find(Shortcut.class);
    }

    public List<Shortcut> queryAllWithAdd() {
        // Ascending order puts older shortcuts first, so new ones appear just before the add tile;
        // with 3 saved rows the result has 4 entries, and the add tile sits at index 3.
        List<Shortcut> result = LitePal.order("createdat").find(Shortcut.class);
        Shortcut addBtn = new Shortcut();
        addBtn.setTitle(context.getString(R.string.add));
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.add2);
        addBtn.setIcon(Utils.bitmapToBytes(icon));
        // This item is never saved; the flag lets callers tell it apart from stored shortcuts.
        addBtn.setAddBtn(true);
        result.add(addBtn);
        return result;
    }

    public void update(Shortcut shortcut) {
        shortcut.setCreatedAt(new Date());
        shortcut.save();
    }

    public Shortcut queryByUrl(String url) {
        return LitePal.where("url=?", url).findFirst(Shortcut.class);
    }

    public void delete(Shortcut shortcut) {
        // Deletes by the id held in the object, so the object must already have been saved.
        LitePal.delete(Shortcut.class, shortcut.getId());
    }

    public void delete(long id) {
        LitePal.delete(Shortcut.class, id);
    }
}
