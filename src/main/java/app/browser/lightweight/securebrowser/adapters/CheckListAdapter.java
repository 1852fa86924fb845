/*
 * Fills list rows from CheckItem objects, each row showing the item's title and a checkbox set to
 * the item's checked state. Rows are recycled through a holder kept in the view tag. The list is
 * held by reference, so edits the caller makes to it appear the next time a row is drawn.
 */
package app.browser.lightweight.securebrowser.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.browser.lightweight.securebrowser.R;
import app.browser.lightweight.securebrowser.utils.CheckItem;

import java.util.ArrayList;

public class CheckListAdapter extends BaseAdapter {
    private ArrayList<CheckItem> checkList;
    private Context mContext;

    public CheckListAdapter(Context context, ArrayList<CheckItem> arrayList) {
        this.mContext = context;
        this.checkList = arrayList;
    }

    public int getCount() {
        return this.checkList.size();
    }

    public Object getItem(int i) {
        return this.checkList.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(this.mContext).inflate(R.layout.checklist_item, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.txtTitle = view.findViewById(R.id.check_item_title);
            viewHolder.checkbox = view.findViewById(R.id.check_item_checkbox);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        CheckItem checkItem = this.checkList.get(i);
        viewHolder.txtTitle.setText(checkItem.getTitle());
        // The checkbox is set from the model on every bind, so a recycled row never shows the
        // previous item's state; nothing here writes back to CheckItem.
        viewHolder.checkbox.setChecked(checkItem.isChecked());
        return view;
    }

    /**
     * Caches the title and checkbox of one row.
     */
    private class ViewHolder {
        CheckBox checkbox;
        TextView txtTitle;
    }
}
