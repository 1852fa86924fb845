/*
 * Lists download records stored with LitePal, newest first by download date. It keeps them current
 * from DownloadMessage events delivered through EventBus, and deletes them on request. In normal
 * mode the clear button wipes every record. A long press enters selection mode, where only ticked
 * records are removed; deleteAll and editing track which mode is active, and closeChoose plus
 * changeStatus(false) are always called together to leave it. The adapter reports tick changes
 * through mHandler, which recounts the ticked entries and updates the title. Leaving the screen
 * goes through the host listener.
 */
package app.browser.lightweight.securebrowser.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.lightweight.securebrowser.R;
import app.browser.lightweight.securebrowser.adapters.DownloadAdapter;
import app.browser.lightweight.securebrowser.utils.DownloadFile;
import app.browser.lightweight.securebrowser.utils.DownloadMessage;
import app.browser.lightweight.securebrowser.utils.OnFragmentInteractionListener;
import app.browser.lightweight.securebrowser.utils.Utils;

import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

/**
 * A simple {@link SupportFragment} subclass.
 * Use the {@link DownloadFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DownloadFragment extends SupportFragment {
    private RelativeLayout rlClose;
    private RelativeLayout rlBack;
    private LinearLayout topBarLayout;
    public RelativeLayout noItemLayout;
    private RecyclerView rvDlList;
    /**
     * True outside selection mode, set false by a long press and reset by closeChoose; it decides
     * whether the confirm dialog wipes all records or only ticked ones.
     */
    public boolean deleteAll = true;
    /**
     * Reset to false each time the confirm dialog opens and set by its single checkbox; it decides
     * whether files on disk are deleted along with their records.
     */
    public boolean deleteFile = false;

    private String dlAdId = "YOUR_AD_UNIT_ID";

    /**
     * Lets the back key leave selection mode instead of closing the screen.
     */
    private boolean editing = false;
    public Button btnClear;
    /**
     * Changed in place by the event handler and the delete dialog, and scanned by the handler and
     * changeStatus.
     */
    public List<DownloadFile> fileList;
    public DownloadAdapter downloadAdapter;
    public Context mCtx;
    private TextView toolbarTitle;

    // Updates the selected count shown in the title when the adapter reports a check change
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DownloadAdapter.CHECK_CHANGED:
                    // Counts ticked entries on each change report. For example, two of five ticked
                    // gives 2, and the title shows the selected_num text with 2.
                    int count = 0;
                    for (DownloadFile file : fileList) {
                        if (file.isChecked()) {
                            count += 1;
                        }
                    }
                    setChoosedNum(count);
                    break;
            }

        }
    };

    private OnFragmentInteractionListener mListener;

    public DownloadFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment DownloadFragment.
     */
    public static DownloadFragment newInstance() {
        DownloadFragment fragment = new DownloadFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_download, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rlClose = view.findViewById(R.id.common_close_choose);
        rlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeChoose();
                changeStatus(false);
            }
        });

        btnClear = view.findViewById(R.id.dl_clear);
        toolbarTitle = view.findViewById(R.id.common_toolbar_title);
        toolbarTitle.setText(R.string.dl_title);

        rlBack = view.findViewById(R.id.common_topbar_back);
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        noItemLayout = view.findViewById(R.id.no_item_layout);
        rvDlList = view.findViewById(R.id.dl_list);
        rvDlList.setLayoutManager(new LinearLayoutManager(mCtx));
        // Records are read once here, ordered by the downloaddate column, newest first.
        fileList = LitePal.order("downloaddate desc").find(DownloadFile.class);
        // The adapter is created for an empty list too, so entries that events add later show in
        // it.
        downloadAdapter = new DownloadAdapter(fileList, mCtx, mHandler);
        rvDlList.setAdapter(downloadAdapter);
        downloadAdapter.setOnItemLongClickListener(new DownloadAdapter.OnItemLongClickListener() {
            @Override
            public void onClick(int position) {
                // Enters selection mode with nothing ticked; the long-pressed position is not
                // used, so that item is not pre-selected.
                downloadAdapter.setEditing(true);
                changeStatus(true);
                setChoosedNum(0);
                downloadAdapter.notifyDataSetChanged();
                deleteAll = false;
            }
        });
        // With no records, the list and the clear button are hidden and the placeholder is shown
        // instead.
        if (fileList.isEmpty()) {
            btnClear.setVisibility(View.GONE);
            rvDlList.setVisibility(View.GONE);
            noItemLayout.setVisibility(View.VISIBLE);
        } else {
            noItemLayout.setVisibility(View.GONE);
            rvDlList.setVisibility(View.VISIBLE);
        }
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single unticked option matches the deleteFile reset just below it.
                boolean[] items = {false};
                deleteFile = false;
                String[] names = {getString(R.string.delete_file_same_time)};
                new AlertDialog.Builder(mCtx).setTitle(getString(R.string.delete_confirm_msg))
                        .setMultiChoiceItems(names, items
                                , new DialogInterface.OnMultiChoiceClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                        deleteFile = isChecked;
                                    }
                                })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int itemsDeleted = 0;
                                // Wipe-all path: clears every downloader task, optionally deletes
                                // each record's file, then removes all records from the database
                                // and the list. This branch shows no toast.
                                if (deleteAll) {
                                    FileDownloader.getImpl().clearAllTaskData();
                                    if (deleteFile) {
                                        for (DownloadFile file : fileList) {
                                            // Files are looked up by name in the public Downloads
                                            // folder under external storage root, and only
                                            // existing regular files are deleted.
                                            File dlFile = new File(Environment.getExternalStorageDirectory()
                                                    + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + file.getFileName());
                                            if (dlFile.exists() && dlFile.isFile()) {
                                                dlFile.delete();
                                            }
                                        }
                                    }
                                    LitePal.deleteAll(DownloadFile.class);
                                    fileList.clear();
                                } else {
                                    // Walking from the end means removing an entry never shifts
                                    // entries not yet visited.
                                    for (int i = fileList.size() - 1; i >= 0; i--) {
                                        DownloadFile file = fileList.get(i);
                                        if (file.isChecked()) {
                                            itemsDeleted += 1;
                                            String path = Environment.getExternalStorageDirectory()
                                                    + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + file.getFileName();
                                            // Each ticked entry is cleared from the downloader by
                                            // task id and path, removed from disk when requested,
                                            // and deleted from the database by taskid.
                                            FileDownloader.getImpl().clear(file.getTaskId(), path);
                                            File dlFile = new File(path);
                                            if (deleteFile && dlFile.exists() && dlFile.isFile()) {
                                                dlFile.delete();
                                            }
                                            LitePal.deleteAll(DownloadFile.class, "taskid=?", String.valueOf(file.getTaskId()));
                                            fileList.remove(file);
                                        }
                                    }
                                    // Toasts only while attached; a count of zero means nothing
                                    // was ticked and nothing was deleted.
                                    if (mCtx != null) {
                                        if (itemsDeleted == 0) {
                                            Toast.makeText(mCtx, getString(R.string.dl_at_least_one), Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(mCtx, getString(R.string.dl_delete_success), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                                // Once the list is empty, the clear button is hidden and the
                                // placeholder is shown.
                                if (fileList.isEmpty()) {
                                    btnClear.setVisibility(View.GONE);
                                    noItemLayout.setVisibility(View.VISIBLE);

                                }
                                // Every confirm ends selection mode, which also unticks any
                                // entries left and restores the default title.
                                closeChoose();
                                changeStatus(false);
                            }
                        }).show();

            }
        });
        topBarLayout = view.findViewById(R.id.common_top_bar_layout);
        LinearLayout downloadLayout = view.findViewById(R.id.dl_layout);
        if (Utils.isNightMode(mCtx)) {
            topBarLayout.setBackgroundResource(R.color.common_top_bar_bg_night);

            btnClear.setBackgroundResource(R.drawable.shape_long_button_night);

            downloadLayout.setBackgroundResource(R.color.sub_page_main_bg_night);
        }
        // The downloads screen builds this page before its tab is shown: follow updates from the
        // moment the list is read.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadMessage message) {
        // Events are matched to records by task id. Saved size and status are always copied, but
        // the file size is filled only while the listed one is still 0 and the update has a
        // positive size. For example, listed 0 and update 5000 gives 5000; listed 5000 and update
        // 0 keeps 5000.
        DownloadFile updateFile = message.file;
        boolean inQueue = false;
        for (int i = 0; i < fileList.size(); i++) {
            if (updateFile.getTaskId() == fileList.get(i).getTaskId()) {
                inQueue = true;
                DownloadFile listedFile = fileList.get(i);
                listedFile.setSavedSize(updateFile.getSavedSize());
                listedFile.setStatus(updateFile.getStatus());
                if (listedFile.getFileSize() == 0L) {
                    if (updateFile.getFileSize() > 0L){
                        listedFile.setFileSize(updateFile.getFileSize());
                    }
                }
                downloadAdapter.notifyDataSetChanged();
            }
        }
        // An unknown task id is appended at the end, so the newest-first order is not kept for it.
        // The list and the clear button then show, as the placeholder does no more.
        if (!inQueue) {
            fileList.add(message.file);
            btnClear.setVisibility(View.VISIBLE);
            rvDlList.setVisibility(View.VISIBLE);
            noItemLayout.setVisibility(View.GONE);
            downloadAdapter.notifyDataSetChanged();
        }
    }

    public void closeChoose() {
        // The adapter exists only after onViewCreated, so this guards calls made before the view
        // is built.
        if (downloadAdapter != null) {
            downloadAdapter.setEditing(false);
            downloadAdapter.notifyDataSetChanged();
        }
        deleteAll = true;
        editing = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Failing at attach time means close can rely on mListener being set whenever the
            // fragment is attached.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        mCtx = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mCtx = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The isRegistered checks here and in onViewCreated keep the fragment registered only
        // once, since EventBus rejects a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering only in onDestroy keeps events arriving while the fragment is paused or
        // hidden.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void close() {
        Bundle bundleToHost = new Bundle();
        // The host routes on these "from" and "action" values to close this screen.
        bundleToHost.putString("from", "download_fragment");
        bundleToHost.putString("action", "close_download_fragment");
        mListener.onFragmentInteraction(bundleToHost);
    }

    /**
     * Entering selection mode only swaps the back control for the close control, and the title is
     * set separately through setChoosedNum. Leaving it swaps them back, restores the title and
     * unticks every entry.
     */
    public void changeStatus(boolean status) {
        editing = status;
        if (status) {
            rlClose.setVisibility(View.VISIBLE);
            rlBack.setVisibility(View.GONE);
        } else {
            rlClose.setVisibility(View.GONE);
            rlBack.setVisibility(View.VISIBLE);
            toolbarTitle.setText(R.string.dl_title);
            for (DownloadFile file : fileList) {
                file.setChecked(false);
            }
        }
    }

    public void setChoosedNum(int num) {
        // Any positive count fills the selected_num text; zero shows the selected_none text
        // instead.
        if (num > 0) {
            toolbarTitle.setText(getString(R.string.selected_num, num));
        } else {
            toolbarTitle.setText(getString(R.string.selected_none));
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // The back press is always consumed: in selection mode it only leaves that mode, otherwise
        // it asks the host to close the screen.
        if (editing) {
            closeChoose();
            changeStatus(false);
        } else {
            close();
        }
        return true;
    }
}
