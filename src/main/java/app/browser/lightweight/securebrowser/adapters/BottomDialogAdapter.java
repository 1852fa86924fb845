/*
 * Supplies rows for a list of BottomMenu entries, each row showing the entry's title and icon. It
 * uses the view-holder pattern: a new row is inflated and its holder is stored as the view tag,
 * while a recycled row reuses the holder from its tag.
 */
package app.browser.lightweight.securebrowser.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.browser.lightweight.securebrowser.R;
import app.browser.lightweight.securebrowser.utils.BottomMenu;
import app.browser.lightweight.securebrowser.utils.Utils;

import java.util.List;

public class BottomDialogAdapter extends BaseAdapter {
    private List<BottomMenu> menus;
    private Context mCtx;

    public BottomDialogAdapter(List<BottomMenu> list, Context context) {
        this.menus = list;
        this.mCtx = context;
    }

    public int getCount() {
        return this.menus.size();
    }

    public Object getItem(int i) {
        return this.menus.get(i);
    }

    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(this.mCtx).inflate(R.layout.bottom_menu_item, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.title = view.findViewById(R.id.bt_menu_txt);
            viewHolder.icon = view.findViewById(R.id.bt_menu_icon);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        BottomMenu bottomMenu = this.menus.get(i);
        viewHolder.title.setText(bottomMenu.getTitle());
        viewHolder.icon.setImageResource(bottomMenu.getIcon());
        // In night mode, white overrides the layout's title color.
        if (Utils.isNightMode(mCtx)) {
            viewHolder.title.setTextColor(mCtx.getResources().getColor(R.color.white));
        }
        return view;
    }

    /**
     * Caches the two child views so that getView skips findViewById for recycled rows.
     */
    private class ViewHolder {
        ImageView icon;
        TextView title;
    }
}
