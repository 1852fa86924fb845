/*
 * Shows stored History records in a RecyclerView, either grouped under date title rows (type
 * "history") or as a flat list, and deletes them from the LitePal database. initList reads the
 * records newest first into historyList, and initData wraps that list in a new HistoryAdapter. A
 * long press switches the adapter into editing mode and turns the delete button from delete-all
 * into delete-checked. The confirmation dialog then removes rows from both the database and the
 * shared list and drops date titles left with no records. Item clicks and mode changes are passed
 * to the parent BookmarkHistoryFragment.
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
import app.browser.lightweight.securebrowser.adapters.HistoryAdapter;
import app.browser.lightweight.securebrowser.adapters.HistoryController;
import app.browser.lightweight.securebrowser.utils.CheckItemMessage;
import app.browser.lightweight.securebrowser.utils.History;
import app.browser.lightweight.securebrowser.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class HistoryFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach. It feeds the layout manager, the adapter and the
     * confirmation dialog, so these must only run while attached.
     */
    public Context mCtx;
    private static final String ARG_TYPE = "type";

    /**
     * Read from the arguments in onCreate. "history" gives the date-grouped, non-editable list and
     * any other value a flat, editable one. When it is null, initList adds nothing.
     */
    private String type;
    private RecyclerView bookmarkRView;
    /**
     * The same list object is handed to the adapter, so removals here become visible after
     * notifyDataSetChanged.
     */
    public List<History> historyList;
    public HistoryAdapter historyAdapter;
    public Button btnDelete;
    private HistoryController historyController;
    /**
     * True means the dialog's OK wipes every History row. A long press sets it false so only
     * checked rows go. Both the deletion handler and closeChoose reset it to true.
     */
    public boolean deleteAll = true;
    public RelativeLayout noItemLayout;
    private boolean viewCreated = false;

    public HistoryFragment() {
        // Required empty public constructor
    }

    /**
     * The type travels in the arguments bundle, so a re-created fragment reads the same value in
     * onCreate.
     */
    public static HistoryFragment newInstance(String type) {
        HistoryFragment fragment = new HistoryFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bookmark, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        LinearLayout bookmarkLayout;
        btnDelete = view.findViewById(R.id.delete_bookmark);
        bookmarkRView = view.findViewById(R.id.bookmark_list);
        bookmarkRView.setLayoutManager(new LinearLayoutManager(mCtx));


        // Must exist before initData, because in "history" mode initList appends to it rather than
        // replacing it.
        historyList = new ArrayList<>();
        initData();
        TextView emptyText = view.findViewById(R.id.empty_txt);
        emptyText.setText(R.string.no_browsing_history);
        noItemLayout = view.findViewById(R.id.no_item_layout);
        // An empty result shows the placeholder and hides the delete button, since there is
        // nothing to delete.
        if (historyList.size() == 0) {
            noItemLayout.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.GONE);
        }else{
            noItemLayout.setVisibility(View.GONE);
        }

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                new AlertDialog.Builder(mCtx)
                        .setTitle(getString(R.string.delete_confirm_title))
                        .setMessage(getString(R.string.delete_confirm_msg))
                        .setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (deleteAll) {
                                    LitePal.deleteAll(History.class);
                                    historyList.clear();
                                } else {
                                    // Walks backwards so that removing an element does not shift
                                    // the indices still to be visited.
                                    for (int i = historyList.size()-1; i >= 0; i--) {
                                        History history = historyList.get(i);
                                        if (history.isChecked()) {
                                            LitePal.delete(History.class,history.getId());
                                            historyList.remove(history);

                                        }
                                    }

                                    // Clears every checked flag and prunes orphaned titles from
                                    // the end. For example, [T1, a, T2, b] with a deleted becomes
                                    // [T1, T2, b]; at i=0, T1 is followed by title T2 and is
                                    // removed, leaving [T2, b].
                                    for (int i = historyList.size()-1; i >= 0; i--) {
                                        History history = historyList.get(i);
                                        history.setChecked(false);
                                        // 如果是最后一个，同时又是标题的话，就删除掉这个标题
                                        // 如果当前标题与下一个标题相连，同时也是标题的话，就删除掉当前标题
                                        if (i == historyList.size() - 1) {
                                            if (history.isItemTitle()) {
                                                historyList.remove(history);
                                            }
                                        } else if (history.isItemTitle() && (historyList.size() == 1 || historyList.get(i+1).isItemTitle())) {
                                            historyList.remove(history);
                                        }
                                    }
                                }
                                // Both deletion modes finish by leaving edit mode and restoring
                                // the delete-all button, so the next press starts fresh.
                                historyAdapter.setEditing(false);
                                historyAdapter.notifyDataSetChanged();
                                btnDelete.setText(R.string.delete_all);
                                deleteAll = true;
                                // The placeholder is only ever shown here. Nothing in this handler
                                // hides it again.
                                if (historyList.size()==0){
                                    noItemLayout.setVisibility(View.VISIBLE);
                                    btnDelete.setVisibility(View.GONE);
                                }
                            }
                        }).show();
            }
        });

        // 夜间模式
        if (Utils.isNightMode(mCtx)) {
            btnDelete.setBackgroundResource(R.drawable.shape_primary_button_night);
            bookmarkLayout = view.findViewById(R.id.bookmark_layout);
            bookmarkLayout.setBackgroundResource(R.color.sub_page_main_bg_night);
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
     * Leaves edit mode without deleting anything. The items' checked flags are not touched here.
     */
    public void closeChoose() {
        historyAdapter.setEditing(false);
        historyAdapter.notifyDataSetChanged();
        btnDelete.setText(R.string.delete_all);
        deleteAll = true;
    }

    /**
     * Builds a new list and points the adapter's data at it, so the fragment and the adapter keep
     * sharing one list object.
     */
    public void refreshData() {
        historyList.clear();
        historyList = new ArrayList<>();
        initList();
        historyAdapter.data = historyList;
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches all History rows newest first. In "history" mode it inserts a title row whenever the
     * yyyy-MM-dd day changes. Two records from day A followed by one from day B become [title A,
     * r1, r2, title B, r3].
     */
    public void initList() {
        if (type != null) {
            List<History> tempList = LitePal.order("createdat desc").find(History.class);
            // SimpleDateFormat uses the device's default time zone, so day groups follow local
            // midnight.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            if (type.equals("history")) {
                // Starts empty, so the first record that has a date always opens a group. Records
                // with a null date get no title and join the current group.
                String lastDate = "";
                for (History item: tempList) {
                    if (item.getCreatedAt() != null && !format.format(item.getCreatedAt()).equals(lastDate)) {
                        History itemTitle = new History();
                        itemTitle.setCreatedAt(item.getCreatedAt());
                        itemTitle.setItemTitle(true);

                        lastDate = format.format(item.getCreatedAt());
                        itemTitle.setTitle(lastDate);
                        historyList.add(itemTitle);
                    }
                    historyList.add(item);
                }
            } else {
                // The flat mode replaces historyList with the query result itself instead of
                // copying into it.
                historyList = tempList;
            }
        }

    }

    /**
     * Creates a new adapter on every call, from both onViewCreated and onHiddenChanged, so
     * listeners are attached afresh each time.
     */
    public void initData() {

        initList();

        if (historyList != null) {
            historyAdapter = new HistoryAdapter(historyList,mCtx);
            if (type.equals("history"))
                historyAdapter.setEditable(false);
            else
                historyAdapter.setEditable(true);
            bookmarkRView.setAdapter(historyAdapter);

            historyAdapter.setOnItemClickListener(new HistoryAdapter.OnItemClickListener() {
                @Override
                public void onClick(View view, HistoryAdapter.ViewName viewName, int position) {

                    // The position indexes historyList, which is the adapter's own list, so title
                    // rows count as positions.
                    History h = historyList.get(position);

                    // Outside edit mode, only non-title rows load a page. Title rows and any click
                    // during editing do nothing here.
                    if(!historyAdapter.isEditing()) {

                        // 没有处于编辑状态下，点击非日期的item，加载页面
                        if (!h.isItemTitle()) {
                            // Loading a page is handed to the parent fragment tagged
                            // "history_bookmark"; if it is absent, the click does nothing.
                            BookmarkHistoryFragment bhf = (BookmarkHistoryFragment)(getParentFragment());
                            if (bhf != null)
                                bhf.clickBookmark(h.getUrl());
                        }

                    }

                }
            });

            // Runs only when not already editing, so repeated long presses post one
            // CheckItemMessage and call changeStatus(true) once per editing session.
            historyAdapter.setOnItemLongClickListener(new HistoryAdapter.OnItemLongClickListener() {
                @Override
                public void onClick(int position) {
                    if (!historyAdapter.isEditing()) {
                        EventBus.getDefault().post(new CheckItemMessage(0));
                        historyAdapter.setEditing(true);
                        historyAdapter.notifyDataSetChanged();

                        // The cast throws ClassCastException if the parent is some other fragment
                        // type.
                        BookmarkHistoryFragment f = (BookmarkHistoryFragment) getParentFragment();
                        if (f != null)
                            f.changeStatus(true);
                        btnDelete.setText(R.string.delete);
                        deleteAll = false;
                    }
                }
            });

        }
    }

    public void update() {
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * When the fragment is shown again, the list is emptied and rebuilt with a new adapter, so
     * records added while it was hidden appear.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // 可见，刷新界面
            historyList.clear();
            initData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Keeps the host context for later view and dialog work.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCtx = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCtx = null;
    }

}
