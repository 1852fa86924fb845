/*
 * Shows download records as rows with a name, total size, saved size and a button labelled from
 * each record's status code. The button's click reads the stored record again by task id through
 * LitePal and acts on its stored status: a completed file is opened or installed, a running
 * download is paused, and a paused one is restarted with the listener from MainActivity. After any
 * of these it redraws the whole list. An editing flag swaps the button for a checkbox, and each
 * checkbox change updates the item and posts CHECK_CHANGED to the handler. Long presses report the
 * row position to an optional listener.
 */
package app.browser.lightweight.securebrowser.adapters;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.browser.lightweight.securebrowser.MainActivity;
import app.browser.lightweight.securebrowser.R;
import app.browser.lightweight.securebrowser.utils.DownloadFile;
import app.browser.lightweight.securebrowser.utils.OpenFileUtils;
import app.browser.lightweight.securebrowser.utils.Utils;

import com.liulishuo.filedownloader.FileDownloader;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.List;

import org.litepal.LitePal;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Held by reference from the constructor, and read on every bind and count, so the owner's
     * changes to this list show only after a notify call.
     */
    private List<DownloadFile> fileList;
    private OnItemClickListener listener;
    public Context mCtx;
    public OnItemLongClickListener longClickListener;
    public Handler mHandler;
    /**
     * The what code of the message sent on each checkbox change, so the handler's owner can tell
     * it apart from its other messages.
     */
    public static final int CHECK_CHANGED = 1;
    /**
     * Read only while binding, so a change made through setEditing shows on rows only after they
     * are bound again.
     */
    private boolean editing;

    public DownloadAdapter(List<DownloadFile> fileList, Context ctx, Handler mHandler) {
        mCtx = ctx;
        this.mHandler = mHandler;
        this.fileList = fileList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.download_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Captured by the listeners below, so a checkbox change writes to the item this row was
        // bound to.
        final DownloadFile downloadFile = fileList.get(position);
        holder.fileName.setText(downloadFile.getFileName());
        holder.fileSize.setText(Utils.getPrintSize(downloadFile.getFileSize()));
        holder.savedSize.setText(Utils.getPrintSize(downloadFile.getSavedSize()));

        if (editing) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.operateBtn.setVisibility(View.GONE);
            // A recycled holder keeps the previous row's checkbox state and listener, so the
            // listener is dropped before the state is reset from the item on every bind in editing
            // mode.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(downloadFile.isChecked());
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.operateBtn.setVisibility(View.VISIBLE);
        }

        // In night mode the button background and all three text colours are overridden; otherwise
        // the layout's values are left in place.
        if(Utils.isNightMode(mCtx)) {
            holder.operateBtn.setBackgroundResource(R.drawable.shape_primary_button_night);
            holder.fileName.setTextColor(mCtx.getResources().getColor(R.color.white));
            holder.fileSize.setTextColor(mCtx.getResources().getColor(R.color.white));
            holder.savedSize.setTextColor(mCtx.getResources().getColor(R.color.white));
        }

        // Status codes: 0 pending, 1 downloading, 2 completed, 3 paused, 4 failed
        String operateName = mCtx.getString(R.string.dl_downloading);
        // Every case, including default, replaces the starting label, so a status outside 0 to 4,
        // such as 7, shows the open label.
        switch (downloadFile.getStatus()) {
            case 0:
                operateName = mCtx.getString(R.string.dl_pending);
                break;
            case 1:
                operateName = mCtx.getString(R.string.dl_downloading);
                break;
            case 2:
                operateName = mCtx.getString(R.string.dl_open);
                break;
            case 3:
                operateName = mCtx.getString(R.string.dl_paused);
                break;
            case 4:
                operateName = mCtx.getString(R.string.dl_failed);
                break;
            default:
                operateName = mCtx.getString(R.string.dl_open);
                break;
        }

        holder.operateBtn.setText(operateName);
        holder.operateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Requires the context to be MainActivity; it is used only when a paused download
                // is resumed, to get its download listener.
                MainActivity mainActivity = (MainActivity) mCtx;

                // The action follows the status stored under this task id, not the one shown when
                // the row was bound. If no row matches, the click does nothing and nothing is
                // redrawn.
                List<DownloadFile> downloadFiles = LitePal.where("taskid=?", "" + downloadFile.getTaskId())
                        .find(DownloadFile.class);

                DownloadFile downloadFileInfo = downloadFiles.isEmpty() ? null : downloadFiles.get(0);

                if (downloadFileInfo != null) {
                    int status = downloadFileInfo.getStatus();
                    switch (status) {

                        case 2:
                            // A completed apk goes through the install flow; any other file opens
                            // with its stored MIME type. Both use the path external storage, then
                            // Downloads, then the file name, which is also the path a resumed
                            // download writes to.
                            if (downloadFileInfo.getFileType().equals("apk")) {
                                AndPermission.with(mCtx)
                                        .install()
                                        .file(new File(Environment.getExternalStorageDirectory() + File.separator
                                                + Environment.DIRECTORY_DOWNLOADS + File.separator + downloadFileInfo.getFileName()))
                                        .start();
                            } else {
                                OpenFileUtils.openAndroidFile(mCtx, Environment.getExternalStorageDirectory() + File.separator
                                                + Environment.DIRECTORY_DOWNLOADS + File.separator + downloadFileInfo.getFileName(),
                                        downloadFileInfo.getMimeType());
                            }
                            break;

                        case 1:
                            // The paused status is saved before the task is paused by its id.
                            downloadFileInfo.setStatus(3);
                            downloadFileInfo.save();
                            FileDownloader.getImpl().pause(downloadFileInfo.getTaskId());
                            break;

                        case 3:
                            // Marked as downloading and saved, then a new task is built from the
                            // stored URL to the same Downloads path. Pending (0) and failed (4)
                            // records fall through to default and only trigger the redraw.
                            downloadFileInfo.setStatus(1);
                            downloadFileInfo.save();

                            FileDownloader.getImpl().create(downloadFileInfo.getUrl())
                                    .setPath(Environment.getExternalStorageDirectory() + File.separator
                                            + Environment.DIRECTORY_DOWNLOADS + File.separator + downloadFileInfo.getFileName())
                                    .setListener(mainActivity.getDownloadListener()).start();
                            break;

                        default:
                    }

                    // Redraws every row whenever a record was found, even when its status had no
                    // action.
                    notifyDataSetChanged();
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    // Passes the position captured at bind time, not the holder's current
                    // position.
                    longClickListener.onClick(position);
                }
                // The press is always consumed, even when no long-click listener is set.
                return true;
            }
        });

        // Set after setChecked above, so resetting the state from the item does not fire this
        // listener or post a message.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                downloadFile.setChecked(isChecked);
                // Every check change posts CHECK_CHANGED to mHandler, so the handler must not be
                // null.
                Message message = new Message();
                message.what = CHECK_CHANGED;
                mHandler.sendMessage(message);
            }
        });

    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(View v) {
        // The clicked view must carry an Integer tag holding the row position.
        int position = (int) v.getTag();
        if (listener != null) {
            // A view with id bookmark_edit is reported as EDIT; any other view is reported as
            // ITEM.
            switch (v.getId()) {
                case R.id.bookmark_edit:
                    listener.onClick(v, ViewName.EDIT, position);
                    break;
                default:
                    listener.onClick(v, ViewName.ITEM, position);
                    break;
            }

        }

    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }

    /**
     * Looks up the row's views once, so binding only sets their contents.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView fileTypeImg;
        public TextView fileName;
        public TextView fileSize;
        public TextView savedSize;
        public Button operateBtn;
        public CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);

            fileTypeImg = view.findViewById(R.id.file_type_img);
            fileName = view.findViewById(R.id.file_name);
            fileSize = view.findViewById(R.id.file_size);
            savedSize = view.findViewById(R.id.saved_size);
            operateBtn = view.findViewById(R.id.dl_operate_btn);
            checkBox = view.findViewById(R.id.dl_item_checkbox);
        }
    }

    /**
     * Receives the clicked view, which of the two kinds it is, and the row position.
     */
    public interface OnItemClickListener {
        void onClick(View view, ViewName viewName, int position);
    }

    public enum ViewName {
        EDIT,
        ITEM
    }

    /**
     * Receives the position of the long-pressed row.
     */
    public interface OnItemLongClickListener {
        void onClick(int position);
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * Does not redraw; the caller must notify the adapter so that rows switch between the checkbox
     * and the button.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
    }
}
