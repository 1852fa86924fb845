/*
 * Lists stored Bookmark records from LitePal in a RecyclerView, either as a flat newest-first list
 * or, when the type argument is "history", grouped by day under title rows with editing turned
 * off. A long press switches the adapter into edit mode, tells the parent fragment, and turns the
 * delete button from delete-all into delete-checked. The button's confirmation dialog then removes
 * records from both the database and the list. Row taps outside edit mode pass the URL to the
 * parent BookmarkHistoryFragment. onAttach must supply the context before onViewCreated builds the
 * list, and type comes from the arguments read in onCreate.
 */
package app.browser.lightweight.securebrowser.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.lightweight.securebrowser.R;
import app.browser.lightweight.securebrowser.adapters.BookmarkAdapter;
import app.browser.lightweight.securebrowser.utils.Bookmark;
import app.browser.lightweight.securebrowser.utils.CheckItemMessage;
import app.browser.lightweight.securebrowser.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class BookmarkFragment extends Fragment {

    public Context mCtx;
    public RelativeLayout noItemLayout;
    /**
     * True while the delete button removes everything; a long press sets it false so only checked
     * items go, and each delete or closeChoose sets it back.
     */
    public boolean deleteAll = true;
    public Button btnDelete;
    public List<Bookmark> bookmarkList;
    public BookmarkAdapter bookmarkAdapter;
    private RecyclerView bookmarkRView;
    private static final String ARG_TYPE = "type";
    private String type;
    private boolean viewCreated = false;

    /**
     * The type travels in the arguments Bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static BookmarkFragment newInstance(String type) {
        BookmarkFragment fragment = new BookmarkFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString(ARG_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bookmark, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        bookmarkRView = view.findViewById(R.id.bookmark_list);
        bookmarkRView.setLayoutManager(new LinearLayoutManager(mCtx));
        // A fresh list is needed before initData because history mode appends rows to it rather
        // than replacing it.
        bookmarkList = new ArrayList<>();
        initData();
        TextView txtMsg = view.findViewById(R.id.empty_txt);
        txtMsg.setText(R.string.no_bookmark);
        btnDelete = view.findViewById(R.id.delete_bookmark);
        noItemLayout = view.findViewById(R.id.no_item_layout);
        // Chooses between the empty view and the delete button from what initData just loaded.
        if (bookmarkList.size() == 0) {
            noItemLayout.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.GONE);
        } else {
            noItemLayout.setVisibility(View.GONE);
            btnDelete.setVisibility(View.VISIBLE);
        }
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(mCtx)
                        .setTitle(getString(R.string.delete_confirm_title))
                        .setMessage(getString(R.string.delete_confirm_msg))
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (deleteAll) {
                                    // Removes every stored Bookmark row through LitePal and
                                    // empties the list the adapter shows.
                                    LitePal.deleteAll(Bookmark.class);
                                    bookmarkList.clear();
                                } else {
                                    //delete checked items
                                    for (int j = bookmarkList.size() - 1; j >= 0 ; j--) {
                                        // The loop runs from the end so that removing this item
                                        // does not shift the ones still to be visited.
                                        Bookmark item = bookmarkList.get(j);
                                        if (item.isChecked()) {
                                            LitePal.delete(Bookmark.class, item.getId());
                                            bookmarkList.remove(item);
                                        }
                                    }
                                    //delete head layouts that no longer have items below them
                                    for (int j = bookmarkList.size() - 1; j >= 0 ; j--) {
                                        // This pass also clears every remaining check mark, and it
                                        // drops a title row that is last or followed by another
                                        // title; e.g. [T1, a, T2, b] with b deleted becomes [T1,
                                        // a, T2], then T2 is last and goes, leaving [T1, a].
                                        Bookmark item = bookmarkList.get(j);
                                        item.setChecked(false);
                                        if (j == bookmarkList.size() - 1) {
                                            if (item.isItemTitle()) {
                                                bookmarkList.remove(item);
                                            }
                                        } else {
                                            if (item.isItemTitle()) {
                                                Bookmark nextItem = bookmarkList.get(j + 1);
                                                if (nextItem.isItemTitle()) {
                                                    bookmarkList.remove(item);
                                                }
                                            }
                                        }
                                    }
                                }
                                // Whichever branch ran, the adapter leaves edit mode and the
                                // button returns to delete-all.
                                bookmarkAdapter.setEditing(false);
                                bookmarkAdapter.notifyDataSetChanged();
                                btnDelete.setText(R.string.delete_all);
                                deleteAll = true;
                                // The empty view is only shown here; a list that still has rows
                                // keeps the current visibility.
                                if (bookmarkList.size() == 0) {
                                    noItemLayout.setVisibility(View.VISIBLE);
                                    btnDelete.setVisibility(View.GONE);
                                }
                            }
                        })
                        .show();
            }
        });
        // Night styling overrides the button and page backgrounds only when Utils reports night
        // mode.
        if (Utils.isNightMode(mCtx)) {
            btnDelete.setBackgroundResource(R.drawable.shape_primary_button_night);
            LinearLayout layout = view.findViewById(R.id.bookmark_layout);
            layout.setBackgroundResource(R.color.sub_page_main_bg_night);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Leaves edit mode without deleting anything; check flags already set on items are not cleared
     * here.
     */
    public void closeChoose() {
        bookmarkAdapter.setEditing(false);
        bookmarkAdapter.notifyDataSetChanged();
        btnDelete.setText(R.string.delete_all);
        deleteAll = true;
    }

    /**
     * A new list is built because, outside history mode, initList replaces bookmarkList with the
     * query result, so the adapter's data must be pointed at whichever list now holds the rows.
     * The listeners read the bookmarkList field at tap time, so they see the new list too.
     */
    public void refreshData() {
        bookmarkList.clear();
        bookmarkList = new ArrayList<>();
        initList();
        bookmarkAdapter.data = bookmarkList;
        bookmarkAdapter.notifyDataSetChanged();
    }

    public void initList() {
        if (type == null) {
            return;
        }
        // Newest first, so in history mode each day's title row lands before that day's records
        // and the newest day comes first.
        List<Bookmark> sourceList = LitePal.order("createdat desc").find(Bookmark.class);

        if (type.equals("history")) {
            // group entries by day, each group headed by a title row
            String lastDate = "";
            for (Bookmark bookmark : sourceList) {
                // Days are cut in the device's default time zone, since the format sets none;
                // lastDate starts empty, so the first record always opens a group.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String date = sdf.format(bookmark.getCreatedAt());
                if (!date.equals(lastDate)) {
                    // The title row is an unsaved Bookmark carrying the date of its day's newest
                    // record; two records from one day and one from the day before give [title,
                    // r1, r2, title, r3].
                    Bookmark item = new Bookmark();
                    item.setCreatedAt(bookmark.getCreatedAt());
                    item.setItemTitle(true);
                    bookmarkList.add(item);
                    lastDate = date;
                    bookmarkList.add(bookmark);
                } else {
                    bookmarkList.add(bookmark);
                }
            }
        } else {
            // Outside history mode the query's list itself becomes bookmarkList, dropping the list
            // prepared by the caller.
            bookmarkList = sourceList;
        }
    }

    /**
     * Gives the RecyclerView a new adapter and new listeners over the freshly loaded list each
     * time it runs; onHiddenChanged calls it again whenever the fragment is shown.
     */
    public void initData() {
        initList();
        if (bookmarkList == null) {
            return;
        }
        bookmarkAdapter = new BookmarkAdapter(bookmarkList, mCtx);
        // History rows are not editable; bookmark rows are.
        if (type.equals("history")) {
            bookmarkAdapter.setEditable(false);
        } else {
            bookmarkAdapter.setEditable(true);
        }
        bookmarkRView.setAdapter(bookmarkAdapter);
        bookmarkAdapter.setOnItemClickListener(new BookmarkAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, BookmarkAdapter.ViewName name, int index) {
                Bookmark bookmark = bookmarkList.get(index);
                // Title rows and taps in edit mode never open a page; otherwise the URL goes to
                // the parent fragment tagged "history_bookmark", if it exists.
                if (!bookmarkAdapter.isEditing() && !bookmark.isItemTitle()) {
                    BookmarkHistoryFragment fragment = (BookmarkHistoryFragment) getParentFragment();
                    if (fragment != null) {
                        fragment.clickBookmark(bookmark.getUrl());
                    }
                }
                // The edit action opens the EditBookmark dialog whether or not edit mode is on.
                if (name.equals(BookmarkAdapter.ViewName.EDIT)) {
                    EditBookmark editBookmark = EditBookmark.newInstance(getString(R.string.edit_bookmark_title), bookmark);
                    editBookmark.show(getFragmentManager(), "edit_bookmark_fragment");
                }
            }
        });
        bookmarkAdapter.setOnItemLongClickListener(new BookmarkAdapter.OnItemLongClickListener() {
            @Override
            public void onClick(int index) {
                // Only the first long press acts: it posts a CheckItemMessage carrying 0 to the
                // default EventBus, redraws the rows in edit mode, tells the parent, and switches
                // the button to deleting checked items.
                if (!bookmarkAdapter.isEditing()) {
                    EventBus.getDefault().post(new CheckItemMessage(0));
                    bookmarkAdapter.setEditing(true);
                    bookmarkAdapter.notifyDataSetChanged();
                    BookmarkHistoryFragment fragment = (BookmarkHistoryFragment) getParentFragment();
                    if (fragment != null) {
                        fragment.changeStatus(true);
                    }
                    btnDelete.setText(R.string.delete);
                    deleteAll = false;
                }
            }
        });
    }

    /**
     * Redraws rows from the current list without reloading from the database.
     */
    public void update() {
        bookmarkAdapter.notifyDataSetChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Reloads when shown; clearing first keeps history mode from appending the same rows
            // twice.
            bookmarkList.clear();
            initData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept for the layout manager, adapter and dialogs, and is null after
        // onDetach.
        mCtx = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCtx = null;
    }
}
