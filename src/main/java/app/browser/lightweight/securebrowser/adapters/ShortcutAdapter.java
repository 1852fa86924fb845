/*
 * Shows shortcuts as a grid of site tiles, each with a name, an icon and an optional delete badge.
 * The showDelete flag, set through setShowDelete, decides on each getView whether the badge
 * appears. A tap on the badge reports the tile's position to the onItemDeleteListener. Text color
 * follows the night mode flag read from shared preferences on each call, and icons are decoded
 * from the stored bytes each time a tile is drawn.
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
import app.browser.lightweight.securebrowser.utils.Shortcut;
import app.browser.lightweight.securebrowser.utils.Utils;

import java.util.List;

public class ShortcutAdapter extends BaseAdapter {

    private Context mContext;
    private List<Shortcut> shortcuts;
    private SharedPreferences sp;
    public onItemDeleteListener mOnItemDeleteListener;

    /**
     * Boxed flag that starts false in the constructor and is read on every getView, so the grid
     * must be redrawn for a change to show.
     */
    private Boolean showDelete;

    public void setShowDelete(Boolean showDelete) {
        this.showDelete = showDelete;
    }

    public ShortcutAdapter(Context context, List<Shortcut> shortcuts) {
        this.showDelete = false;
        this.mContext = context;
        this.shortcuts = shortcuts;
        sp = mContext.getSharedPreferences(context.getString(R.string.pref_file_name), Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return shortcuts.size();
    }

    @Override
    public Object getItem(int position) {
        return shortcuts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.sites_grid_item, parent, false);
            holder = new ViewHolder();
            holder.imgDelete = convertView.findViewById(R.id.delete_site);
            holder.imgSiteIcon = convertView.findViewById(R.id.site_icon);
            holder.txtSiteName = convertView.findViewById(R.id.site_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (showDelete) {
            holder.imgDelete.setVisibility(View.VISIBLE);
        } else {
            holder.imgDelete.setVisibility(View.GONE);
        }

        // Both branches set a color, so a recycled tile never keeps the other mode's text color.
        if (sp.getBoolean(mContext.getString(R.string.pref_key_night_mode), false)) {
            holder.txtSiteName.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.txtSiteName.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        // A new listener on each call keeps the reported position in step with the tile; the
        // delete listener is invoked without a check, so it has to be set before delete badges are
        // shown.
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mOnItemDeleteListener.onDeleteClick(position);
            }
        });
        holder.txtSiteName.setText(shortcuts.get(position).getTitle());
        // A null icon clears the image a recycled view may still show.
        if (shortcuts.get(position).getIcon() != null) {
            // Bytes are decoded to a Bitmap on every bind, with no caching.
            holder.imgSiteIcon.setImageBitmap(Utils.bytesToBitmap(shortcuts.get(position).getIcon()));
        } else {
            holder.imgSiteIcon.setImageDrawable(null);
        }
        return convertView;
    }

    public void setOnItemDeleteClickListener(onItemDeleteListener mOnItemDeleteListener) {
        this.mOnItemDeleteListener = mOnItemDeleteListener;
    }

    public interface onItemDeleteListener {
        void onDeleteClick(int i);
    }

    private class ViewHolder {
        ImageView imgDelete, imgSiteIcon;
        TextView txtSiteName;
    }
}
