/*
 * Shows a flat list of Bookmark objects in a RecyclerView, where entries flagged as item titles
 * render as date section headers and the rest as bookmark rows. onCreateViewHolder picks the
 * holder by getItemViewType, and onBindViewHolder fills it from the shared data list. It switches
 * checkboxes and the edit icon on the editing and editable flags, which callers set before the
 * list is rebound. Taps go to the OnItemClickListener as ITEM or EDIT with the position, and long
 * presses go to the OnItemLongClickListener. Every checkbox change recounts the checked entries
 * and posts that count on the default EventBus.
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
import app.browser.lightweight.securebrowser.utils.Bookmark;
import app.browser.lightweight.securebrowser.utils.CheckItemMessage;
import app.browser.lightweight.securebrowser.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.ViewHolder> implements View.OnClickListener {
    private static final int ITEM_CONTENT = 1;
    private static final int ITEM_TITLE = 0;
    /**
     * When true, bound rows show their checkbox; it is read only at bind time, so a change shows
     * only after the rows are rebound.
     */
    private boolean editing;
    /**
     * Receives row and edit-icon taps; while it is null, taps are ignored.
     */
    public OnItemClickListener listener;
    public OnItemLongClickListener longClickListener;
    private Context mCtx;
    /**
     * Whether the edit icon is shown and tagged while editing.
     */
    public boolean editable = false;
    /**
     * Held by reference, not copied, from the constructor; the positions passed to listeners and
     * stored as view tags index into this list.
     */
    public List<Bookmark> data;

    public enum ViewName {
        EDIT,
        ITEM
    }

    public interface OnItemClickListener {
        void onClick(View view, ViewName viewName, int i);
    }

    public interface OnItemLongClickListener {
        void onClick(int i);
    }

    public BookmarkAdapter(List<Bookmark> data, Context context) {
        this.data = data;
        this.mCtx = context;
    }

    public boolean isEditing() {
        return this.editing;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    /**
     * Returns ITEM_TITLE for section titles and ITEM_CONTENT otherwise.
     */
    public int getItemViewType(int i) {
        return this.data.get(i).isItemTitle() ? ITEM_TITLE : ITEM_CONTENT;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.longClickListener = onItemLongClickListener;
    }

    @Override
    public void onClick(View view) {
        // The tag is the position that onBindViewHolder stores on the edit icon; ContentHolder
        // attaches this handler to edit icons only.
        int position = (Integer) view.getTag();
        if (this.listener == null) {
            return;
        }
        // Only the edit icon's id yields EDIT; any other view reports ITEM.
        if (view.getId() != R.id.bookmark_edit) {
            this.listener.onClick(view, ViewName.ITEM, position);
            return;
        }
        this.listener.onClick(view, ViewName.EDIT, position);
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ITEM_TITLE gets the section title layout; any other type gets the bookmark row layout.
        if (viewType == ITEM_TITLE) {
            return new TitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_section_title, parent, false));
        }
        return new ContentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_item, parent, false));
    }

    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        Bookmark bookmark = this.data.get(i);
        if (bookmark.isItemTitle()) {
            // Title rows show only the creation date, formatted with the pattern yyyy-MM-dd.
            viewHolder.sectionTitle.setText(new SimpleDateFormat("yyyy-MM-dd").format(bookmark.getCreatedAt()));
        } else {
            // Night mode turns the title white and uses the earth_night drawable; otherwise only
            // the icon is set.
            if (Utils.isNightMode(mCtx)) {
                viewHolder.title.setTextColor(mCtx.getResources().getColor(R.color.white));
                viewHolder.icon.setBackgroundResource(R.drawable.earth_night);
            } else {
                viewHolder.icon.setBackgroundResource(R.drawable.earth);
            }
            viewHolder.title.setText(bookmark.getTitle());
            // A recycled holder still carries the listener of its previous position
            viewHolder.checkBox.setOnCheckedChangeListener(null);
            // Checkboxes and the edit icon appear only while editing.
            if (this.editing) {
                // The edit icon's visibility is touched only when editable is true; otherwise it
                // keeps whatever the layout gives it.
                if (this.editable) {
                    viewHolder.edit.setVisibility(View.VISIBLE);
                }
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                if (!bookmark.isItemTitle()) {
                    // The box is set from the model while no listener is attached, so this write
                    // fires no callback and posts no count.
                    viewHolder.checkBox.setChecked(bookmark.isChecked());
                }
            } else {
                if (this.editable) {
                    viewHolder.edit.setVisibility(View.GONE);
                }
                viewHolder.checkBox.setVisibility(View.GONE);
            }
            // onClick reads this tag to report the position along with EDIT.
            if (this.editable) {
                viewHolder.edit.setTag(i);
            }
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Marks the bound item, then counts the checked items across the whole list,
                    // so the count posted is the total, not per section; for example, three ticked
                    // boxes post CheckItemMessage(3).
                    BookmarkAdapter.this.data.get(i).setChecked(isChecked);
                    int checkedCount = 0;
                    for (int index = 0; index < BookmarkAdapter.this.data.size(); index++) {
                        if (BookmarkAdapter.this.data.get(index).isChecked()) {
                            checkedCount++;
                        }
                    }
                    EventBus.getDefault().post(new CheckItemMessage(checkedCount));
                }
            });
        }
        // Both title rows and content rows get click and long-press handlers bound to this
        // position.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BookmarkAdapter.this.listener == null) {
                    return;
                }
                if (view.getId() != R.id.bookmark_edit) {
                    BookmarkAdapter.this.listener.onClick(view, ViewName.ITEM, i);
                } else {
                    BookmarkAdapter.this.listener.onClick(view, ViewName.EDIT, i);
                }
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (BookmarkAdapter.this.longClickListener == null) {
                    // Returning true consumes the long press even with no listener, so no ordinary
                    // click follows it.
                    return true;
                }
                BookmarkAdapter.this.longClickListener.onClick(i);
                return true;
            }
        });
    }

    public int getItemCount() {
        return this.data.size();
    }

    /**
     * Holder for bookmark rows; it wires its edit icon to the adapter's onClick.
     */
    public class ContentHolder extends ViewHolder {
        public ContentHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.bookmark_title);
            this.icon = view.findViewById(R.id.history_site_icon);
            this.checkBox = view.findViewById(R.id.checkbox);
            // Looked up in every holder; with editable false the bind code never touches it.
            this.edit = view.findViewById(R.id.bookmark_edit);
            this.edit.setOnClickListener(BookmarkAdapter.this);
        }
    }

    /**
     * Holder for date section titles; only sectionTitle is set.
     */
    public class TitleHolder extends ViewHolder {
        public TitleHolder(View view) {
            super(view);
            this.sectionTitle = view.findViewById(R.id.section_title);
        }
    }

    /**
     * Shared holder type carrying every view field; each subclass fills only the fields its layout
     * has, and the rest stay null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        ImageView edit;
        ImageView icon;
        TextView sectionTitle;
        TextView title;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
