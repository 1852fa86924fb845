/*
 * Supplies an adapter over InputHistory entries that shows each entry's title beside an icon.
 * Views are recycled through a holder stored in the view tag. Each getView call reads the night
 * mode flag from the app's shared preferences, so a theme change shows on the next redraw without
 * rebuilding the adapter.
 */
package app.browser.lightweight.securebrowser.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.browser.lightweight.securebrowser.R;
import app.browser.lightweight.securebrowser.utils.InputHistory;

import java.util.List;

public class InputHistoryAdapter extends BaseAdapter {
    private Context mContext;
    private List<InputHistory> historyList;
    private SharedPreferences sp;

    public InputHistoryAdapter(Context context, List<InputHistory> objects) {
        mContext = context;
        historyList = objects;
        sp = mContext.getSharedPreferences(context.getString(R.string.pref_file_name), Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return historyList.size();
    }

    @Override
    public Object getItem(int i) {
        return historyList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            // Only fresh views inflate the layout and look up children; recycled views reuse the
            // holder from their tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.input_url_history_item, viewGroup, false);
            holder = new ViewHolder();
            holder.txtTitle = convertView.findViewById(R.id.history_title);
            holder.icon = convertView.findViewById(R.id.input_history_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtTitle.setText(historyList.get(i).getTitle());
        boolean isNightMode = sp.getBoolean(mContext.getString(R.string.pref_key_night_mode), false);
        // Both branches set the text color and the icon, which resets a recycled view last drawn
        // in the other mode.
        if (isNightMode) {
            holder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.icon.setBackgroundResource(R.drawable.earth_night);
        } else {
            holder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.text_primary));
            holder.icon.setBackgroundResource(R.drawable.earth);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView txtTitle;
        ImageView icon;
    }
}
