/*
 * Adapts a list of SearchEngineItem entries for an AdapterView and draws each one as a title with
 * an icon. Views are reused through a holder kept in the view tag, so only newly inflated rows
 * call findViewById.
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
import app.browser.lightweight.securebrowser.utils.SearchEngineItem;

import java.util.ArrayList;

public class SearchEnginesAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<SearchEngineItem> searchEngineList;

    public SearchEnginesAdapter(Context context, ArrayList<SearchEngineItem> objects) {
        mContext = context;
        searchEngineList = objects;
    }

    @Override
    public int getCount() {
        return searchEngineList.size();
    }

    @Override
    public Object getItem(int i) {
        return searchEngineList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.search_engine_item, viewGroup, false);
            holder = new ViewHolder();
            holder.txtTitle = convertView.findViewById(R.id.search_engine_title);
            holder.imgIcon = convertView.findViewById(R.id.search_engine_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SearchEngineItem item = searchEngineList.get(i);
        holder.txtTitle.setText(item.getTitle());
        // getIcon is used as a drawable resource id, and setting it on every call replaces the
        // image left in a recycled view.
        holder.imgIcon.setImageResource(item.getIcon());
        return convertView;
    }

    private class ViewHolder {
        ImageView imgIcon;
        TextView txtTitle;
    }
}
