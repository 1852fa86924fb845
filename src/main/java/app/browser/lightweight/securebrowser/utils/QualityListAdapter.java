/*
 * RecyclerView adapter for a list of quality labels, used by the download sheets. Each bind shows
 * the label, starts a background request for the content length of the label's link, and writes
 * the formatted size into the row when it returns. Which map supplies the link depends on the
 * constructor used. A click on the download icon goes through ItemClickListener to onItemClick and
 * on to RecyclerCallBack.
 */
package app.browser.lightweight.securebrowser.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.browser.lightweight.securebrowser.R;
import app.browser.lightweight.securebrowser.fragments.Constant;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class QualityListAdapter extends RecyclerView.Adapter<QualityListAdapter.QualityListHolder> {
  /**
   * Last formatted size to arrive from any row; all rows share it.
   */
  String serFileSize = "";
  /**
   * Maps label to video entry; only the second constructor fills it, and the other map then stays
   * empty.
   */
  HashMap<String, VideoEntityJson> hashMap_v = new HashMap<>();
  HashMap<String, String> hashMap_dm = new HashMap<>();
  private Context mContext;
  private ArrayList<String> mList;
  private RecyclerCallBack mCallBack;
  private String mTag;

  public QualityListAdapter(Context context, ArrayList<String> list, String tag, RecyclerCallBack callBack, HashMap<String, String> hashMap_dm) {
    mContext = context;
    mList = list;
    mCallBack = callBack;
    mTag = tag;
    this.hashMap_dm = hashMap_dm;
  }

  public QualityListAdapter(Context context, ArrayList<String> list, String tag, HashMap<String, VideoEntityJson> hashMap_v, RecyclerCallBack callBack) {
    mContext = context;
    mList = list;
    mCallBack = callBack;
    mTag = tag;
    this.hashMap_v = hashMap_v;
  }

  @Override
  public QualityListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new QualityListHolder(LayoutInflater.from(mContext).inflate(R.layout.item_quality_list, parent, false));
  }

  @Override
  public void onBindViewHolder(final QualityListHolder holder, final int position) {
    final String title = mList.get(position);
    holder.mTvTitle.setText(title);
    holder.mImgIcDownload.setOnClickListener(new ItemClickListener(this, position, title));
    // hashMap_v wins when both maps hold entries, and with both empty no size is fetched, so the
    // row keeps the layout's size text. A label missing from hashMap_v throws
    // NullPointerException. A label missing from hashMap_dm gives a null link, which fails inside
    // the task and shows a size of 0.
    if (!hashMap_v.isEmpty())
      getFileSize(hashMap_v.get(title).url, holder);
    else if (!hashMap_dm.isEmpty())
      getFileSize(hashMap_dm.get(title), holder);
  }

  private void getFileSize(final String link, final QualityListHolder holder) {
    AsyncTask<Void, Void, Long> asyncTask = new AsyncTask<Void, Void, Long>() {
      @Override
      protected Long doInBackground(Void... voids) {
        try {
          URL url = new URL(link);
          URLConnection urlConnection = url.openConnection();
          // This is -1 when the server sends no length and is passed on as -1, while any exception
          // yields 0.
          int contentLength = urlConnection.getContentLength();
          // Only the header is read, so the connection is let go with its body unread.
          if (urlConnection instanceof HttpURLConnection)
            ((HttpURLConnection) urlConnection).disconnect();
          return (long) contentLength;
        } catch (Exception e) {
          e.printStackTrace();

        }
        return 0L;
      }

      @Override
      protected void onPostExecute(Long aLong) {
        super.onPostExecute(aLong);
        serFileSize = Constant.getFileSize(aLong, mContext);
        // A holder bound again since then shows the size of its newer request only.
        if (holder.mTvSize.getTag() == this)
          holder.mTvSize.setText(serFileSize);
      }
    };
    // The tag is set before execute so the check in onPostExecute can tell this task from one
    // started by a later bind.
    holder.mTvSize.setTag(asyncTask);
    asyncTask.execute();
  }

  /**
   * For tag_vimeo the callback gets the row index as text, for example "2" for the third row.
   * Otherwise it gets the label.
   */
  final void onItemClick(int position, String title, View v) {
    if (mTag.equalsIgnoreCase("tag_vimeo")) {
      mCallBack.onItemClicked(String.valueOf(position));
    } else
      mCallBack.onItemClicked(title);
  }

  @Override
  public int getItemCount() {
    return mList.size();
  }

  public interface RecyclerCallBack {
    void onItemClicked(String title);
  }

  public class QualityListHolder extends RecyclerView.ViewHolder {
    public TextView mTvTitle;
    private TextView mTvSize;
    private RelativeLayout mImgIcDownload;

    public QualityListHolder(View itemView) {
      super(itemView);
      mTvTitle = itemView.findViewById(R.id.tvQualityTitleItemList);
      mTvSize = itemView.findViewById(R.id.tvSizeItemList);
      mImgIcDownload = itemView.findViewById(R.id.imgIcDownloadItemList);
    }
  }

  /**
   * Holds the adapter, the bind-time position and the label for one row's download icon.
   */
  public static class ItemClickListener implements View.OnClickListener {
    private final QualityListAdapter qualityListAdapter;
    private final int position;
    private final String item;

    ItemClickListener(QualityListAdapter qualityListAdapter, int position, String item) {
      this.qualityListAdapter = qualityListAdapter;
      this.position = position;
      this.item = item;
    }

    @Override
    public void onClick(View v) {
      qualityListAdapter.onItemClick(position, item, v);
    }
  }
}
