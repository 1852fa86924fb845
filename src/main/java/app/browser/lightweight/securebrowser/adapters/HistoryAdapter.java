/*
 * Feeds a RecyclerView with a mixed list of History entries: entries flagged as titles render as
 * section headers, and the rest render as rows with an icon, a title, a checkbox and an optional
 * edit icon. Two flags drive row state. editable decides whether the edit icon is managed at all,
 * and editing shows the checkboxes and the edit icon for selection. Checkbox changes write back
 * into the History objects and post the total checked count on the default EventBus. Taps reach
 * OnItemClickListener as EDIT or ITEM with the adapter position, and long presses reach
 * OnItemLongClickListener.
 */
package app.browser.lightweight.securebrowser.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.browser.lightweight.securebrowser.R;
import app.browser.lightweight.securebrowser.utils.CheckItemMessage;
import app.browser.lightweight.securebrowser.utils.History;
import app.browser.lightweight.securebrowser.utils.Utils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> implements View.OnClickListener {
    private static final int ITEM_TITLE = 0;
    private static final int ITEM_CONTENT = 1;

    public enum ViewName {
        EDIT,
        ITEM;
    }

    /**
     * Backing list held by reference; the adapter reads titles and writes checked state directly
     * on these objects.
     */
    public List<History> data;
    /**
     * When false, the edit icon's visibility and tag are never touched, so the icon keeps whatever
     * state its layout gives it.
     */
    public boolean editable = false;
    /**
     * Selection mode, read only in onBindViewHolder, so a change shows only after the rows are
     * rebound.
     */
    private boolean editing;
    private Context mCtx;

    public boolean isEditing() {
        return editing;
    }

    public HistoryAdapter(List<History> listdata, Context mCtx) {
        this.data = listdata;
        this.mCtx = mCtx;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }


    public OnItemClickListener listener;
    public OnItemLongClickListener longClickListener;

    @Override
    public int getItemViewType(int position) {
        // Title entries map to ITEM_TITLE, which onCreateViewHolder uses to choose the
        // section-title layout over the item layout.
        return data.get(position).isItemTitle() ? ITEM_TITLE : ITEM_CONTENT;
    }

    public interface OnItemLongClickListener {
        void onClick(int position);
    }

    public interface OnItemClickListener {
        void onClick(View view, ViewName viewName, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }


    @Override
    public void onClick(View v) {
        // The position comes from the tag set in onBindViewHolder; in the shown code this handler
        // is attached only to the edit icon in ContentHolder.
        int position = (int) v.getTag();
        if (listener != null) {
            if (v.getId() == R.id.bookmark_edit) {
                listener.onClick(v, ViewName.EDIT, position);
            } else {
                listener.onClick(v, ViewName.ITEM, position);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        if (type == ITEM_TITLE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_section_title, parent, false);
            return new TitleHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_item, parent, false);
            return new ContentHolder(v);
        }

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        History history = data.get(position);

        if (history.isItemTitle()) {
            // Section headers only get their text and, in night mode, a night background; they get
            // no checkbox or icon handling.
            holder.sectionTitle.setText(history.getTitle());
            if (Utils.isNightMode(mCtx)) {
                holder.sectionTitle.setBackgroundResource(R.color.sub_page_main_bg_night);
            }
        } else {
            // A holder without a title view returns here, so it gets no content binding and no
            // click listeners.
            if (holder.title == null) return;
            if (Utils.isNightMode(mCtx)) {
                holder.title.setTextColor(mCtx.getResources().getColor(R.color.white));
                holder.icon.setBackgroundResource(R.drawable.earth_night);
            } else {
                holder.icon.setBackgroundResource(R.drawable.earth);
            }
            holder.title.setText(history.getTitle());

            // Detach the listener of a recycled holder so restoring the state does not change another item
            holder.checkBox.setOnCheckedChangeListener(null);

            // The edit icon is shown and tagged only while editable is true.
            if (editing) {
                if (editable) {
                    holder.edit.setVisibility(View.VISIBLE);
                }
                // Checkboxes show whenever editing is on, whatever the editable flag says.
                holder.checkBox.setVisibility(View.VISIBLE);
                if (!history.isItemTitle()) {
                    holder.checkBox.setChecked(history.isChecked());
                }
            } else {
                if (editable) {
                    holder.edit.setVisibility(View.GONE);
                }
                holder.checkBox.setVisibility(View.GONE);
            }

            if (editable) {
                holder.edit.setTag(position);
            }

            // Each bind installs a fresh listener that captures this bind's position.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    data.get(position).setChecked(isChecked);
                    // After storing the new state, the whole list is recounted instead of adjusted
                    // by one, so the posted value is the true total; for example, with entries 1
                    // and 4 already checked and entry 6 newly checked, cnt ends at 3.
                    int cnt = 0;
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).isChecked()) {
                            cnt += 1;
                        }
                    }
                    // Subscribers receive the count on every change, including 0 when the last box
                    // is unchecked.
                    EventBus.getDefault().post(new CheckItemMessage(cnt));
                }
            });
        }

        // The row click reports the position from this bind; with no listener set, the tap does
        // nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (v.getId() == R.id.bookmark_edit) {
                        listener.onClick(v, ViewName.EDIT, position);
                    } else {
                        listener.onClick(v, ViewName.ITEM, position);
                    }
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onClick(position);
                }
                // Returning true consumes the long press even when no listener is set, so a normal
                // click does not also fire.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Shared holder type with fields for both layouts; each subclass fills only the fields of its
     * own layout, and the rest stay null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, sectionTitle;
        ImageView edit, icon;
        CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ContentHolder extends ViewHolder {
        public ContentHolder(View itemView) {
            super(itemView);
            title = super.itemView.findViewById(R.id.bookmark_title);
            icon = super.itemView.findViewById(R.id.history_site_icon);
            checkBox = super.itemView.findViewById(R.id.checkbox);
            // The edit icon is looked up in every holder, so editable may be set after holders exist.
            edit = super.itemView.findViewById(R.id.bookmark_edit);
            // Every edit icon routes to the adapter's onClick, which reads the position back from
            // the tag.
            edit.setOnClickListener(HistoryAdapter.this);
        }
    }

    public class TitleHolder extends ViewHolder {

        public TitleHolder(View itemView) {
            super(itemView);
            sectionTitle = super.itemView.findViewById(R.id.section_title);
        }
    }
}
