/*
 * Binds a list of Tab objects to rows that show a title, a thumbnail and a remove icon, and
 * highlights the row at the active index. Taps on the remove icon reach the adapter's own onClick,
 * which reads the row index from the icon's tag. Taps and long presses on a whole row go through
 * per-row listeners set at bind time. Either path passes an index and a ViewName to the listeners
 * the host registers, and nothing is reported while no listener is set.
 */
package app.browser.lightweight.securebrowser.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.browser.lightweight.securebrowser.R;
import app.browser.lightweight.securebrowser.fragments.TabManageFragment;
import app.browser.lightweight.securebrowser.utils.Tab;

import java.util.List;

public class TabAdapter extends RecyclerView.Adapter<TabAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Tells the item listener whether the remove icon or the row itself was tapped.
     */
    public enum ViewName {
        REMOVE,
        ITEM
    }

    public interface OnItemClickListener {
        public void onClick(View v, ViewName name, int index);
    }

    public interface OnItemLongClickListener {
        public void onClick(int index);
    }

    public OnItemClickListener listener;
    public OnItemLongClickListener longClickListener;
    private List<Tab> mTabList;
    private final TabManageFragment tabManageFragment;
    private Bitmap mThumbnail;
    /**
     * Starts at 0, so the first row is highlighted until the host sets another index.
     */
    private int activeIndex = 0;

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tabTitle;
        ImageView tabThumbnail;
        ImageView tabRemove;
        LinearLayout tabLayout;

        public ViewHolder(View view) {
            super(view);
            tabTitle = view.findViewById(R.id.tab_item_title);
            tabThumbnail = view.findViewById(R.id.tab_item_thumbnail);
            tabRemove = view.findViewById(R.id.tab_item_remove);
            tabLayout = view.findViewById(R.id.tab_item_layout);
            // The adapter itself handles remove taps, reading the row index from the tag that
            // onBindViewHolder puts on this icon.
            tabRemove.setOnClickListener(TabAdapter.this);
        }
    }

    public TabAdapter(TabManageFragment fragment, List<Tab> tabList) {
        mTabList = tabList;
        tabManageFragment = fragment;
    }

    /**
     * Only stores the index; the host must notify the adapter afterwards for the highlight to
     * move.
     */
    public void setActiveIndex(int index) {
        activeIndex = index;
    }

    public int getActiveIndex() {
        return activeIndex;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Relies on the view carrying an Integer tag, which only the remove icon gets in
        // onBindViewHolder.
        int index = (Integer) view.getTag();
        if (listener == null) {
            return;
        }
        if (view.getId() != R.id.tab_item_remove) {
            listener.onClick(view, ViewName.ITEM, index);
        } else {
            listener.onClick(view, ViewName.REMOVE, index);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_manage_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Tab tab = mTabList.get(position);
        if (activeIndex == position) {
            holder.tabLayout.setBackgroundResource(R.drawable.shape_corner_blue);
        } else {
            holder.tabLayout.setBackgroundResource(R.drawable.shape_corner);
        }
        holder.tabTitle.setText(tab.getTitle());
        // Stores the position for the shared onClick above; it is set again on every bind, so a
        // recycled icon reports its current row.
        holder.tabRemove.setTag(position);
        if (tab.getThumbnail() != null) {
            holder.tabThumbnail.setImageBitmap(tab.getThumbnail());
        } else {
            // Tabs without a thumbnail get the home drawable, decoded again on each such bind and
            // kept in mThumbnail.
            mThumbnail = BitmapFactory.decodeResource(tabManageFragment.getResources(), R.drawable.home);
            holder.tabThumbnail.setImageBitmap(mThumbnail);
        }
        // The listener captures the position at bind time, so the list must be re-notified after
        // tabs move or are removed for reported indices to stay correct.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) {
                    return;
                }
                if (view.getId() != R.id.tab_item_remove) {
                    listener.onClick(view, ViewName.ITEM, position);
                } else {
                    listener.onClick(view, ViewName.REMOVE, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (longClickListener != null) {
                    longClickListener.onClick(position);
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTabList.size();
    }
}
