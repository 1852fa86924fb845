/*
 * Builds and shows bottom-sheet dialogs that offer downloads: a one-button sheet with a title and
 * an optional size, and two list sheets whose rows come from QualityListAdapter. Each sheet is
 * inflated with the Activity's inflater, so the stored context must be an Activity or the cast
 * throws ClassCastException. A choice dismisses the sheet and calls BSCallBack.onDownloadClicked.
 * Every dismissal, including the one a choice causes, calls onBsHidden. The list methods overwrite
 * mContext, and later showSimpleSheet calls then use that context.
 */
package app.browser.lightweight.securebrowser.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.lightweight.securebrowser.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class BSUtils {
  /**
   * Context used for dialogs and inflation; each list-sheet call replaces it.
   */
  private Context mContext;

  public BSUtils(Context context) {
    mContext = context;
  }

  public void showSimpleSheet(String title, String size, BSCallBack bsCallBack) {
    final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(mContext);
    View layoutBottomSheetDownloadSimple = ((Activity) mContext).getLayoutInflater()
        .inflate(R.layout.layout_download_sheet_simple, null, false);
    bottomSheetDialog.setContentView(layoutBottomSheetDownloadSimple);

    CardView btnDownload = layoutBottomSheetDownloadSimple.findViewById(R.id.btnDownload);
    TextView tvTitle = layoutBottomSheetDownloadSimple.findViewById(R.id.tvTitleLayoutDownloadSheetSimple);
    TextView tvSize = layoutBottomSheetDownloadSimple.findViewById(R.id.tvSizeDownloadSheetSimple);

    tvTitle.setText(title);

    // When size is null or empty, the size view keeps whatever text the layout gives it.
    if (size != null && !TextUtils.isEmpty(size)) {
      tvSize.setText(size);
    }
    btnDownload.setOnClickListener(new DownloadClickListener(bottomSheetDialog, bsCallBack));

    bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        bsCallBack.onBsHidden();
      }
    });
    bottomSheetDialog.show();
  }

  /**
   * The simple sheet carries no link of its own, so the callback receives an empty string and the
   * caller must already know what to download. The sheet is dismissed first, which also leads to
   * an onBsHidden call.
   */
  final static void onSimpleSheetDownloadClicked(BottomSheetDialog bottomSheetDialog, BSCallBack bsCallBack, View view) {
    bottomSheetDialog.dismiss();
    bsCallBack.onDownloadClicked("");
  }

  /**
   * Replaces mContext with the given context, so later showSimpleSheet calls use it too. tag is
   * passed to the adapter as its tag, and rows look their sizes up in hashMap_dm by label.
   */
  public void showListSheet_dm(Context context, String title, String tag, final ArrayList<String> listResult,
      final BSCallBack bsCallBack, HashMap<String, String> hashMap_dm) {
    mContext = context;
    final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(mContext);
    View layoutBottomSheetDownloadList = ((Activity) mContext).getLayoutInflater()
        .inflate(R.layout.layout_download_sheet_list, null, false);
    bottomSheetDialog.setContentView(layoutBottomSheetDownloadList);
    TextView tvTitle = layoutBottomSheetDownloadList.findViewById(R.id.tvTitleLayoutDownloadSheetList);
    RecyclerView recyclerView_download = layoutBottomSheetDownloadList.findViewById(R.id.recyclerDownloadSheetList);
    tvTitle.setText(title);
    // The adapter reports a row label as qualityTag, or the row position as text when tag equals
    // tag_vimeo ignoring case. This constructor fills only the label-to-link map, so row sizes
    // come from hashMap_dm.
    QualityListAdapter adapter = new QualityListAdapter(mContext, listResult, tag, new QualityListAdapter.RecyclerCallBack() {
      @Override
      public void onItemClicked(String qualityTag) {
        bottomSheetDialog.dismiss();
        bsCallBack.onDownloadClicked(qualityTag);
      }
    }, hashMap_dm);
    recyclerView_download.setLayoutManager(new LinearLayoutManager(mContext));
    recyclerView_download.setAdapter(adapter);

    bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        bsCallBack.onBsHidden();
      }
    });
    bottomSheetDialog.show();
  }

  /**
   * Builds the same sheet as showListSheet_dm and also replaces mContext. Row sizes come from the
   * url of each VideoEntityJson in hashMap_v, keyed by row label, so every label in listResult
   * needs an entry there or binding that row throws NullPointerException.
   */
  public void showListSheet_vimeo(Context context, String title, String tag, final ArrayList<String> listResult,
      HashMap<String, VideoEntityJson> hashMap_v, final BSCallBack bsCallBack) {
    mContext = context;
    final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(mContext);
    View layoutBottomSheetDownloadList = ((Activity) mContext).getLayoutInflater()
        .inflate(R.layout.layout_download_sheet_list, null, false);
    bottomSheetDialog.setContentView(layoutBottomSheetDownloadList);
    TextView tvTitle = layoutBottomSheetDownloadList.findViewById(R.id.tvTitleLayoutDownloadSheetList);
    RecyclerView recyclerView_download = layoutBottomSheetDownloadList.findViewById(R.id.recyclerDownloadSheetList);
    tvTitle.setText(title);
    QualityListAdapter adapter = new QualityListAdapter(mContext, listResult, tag, hashMap_v, new QualityListAdapter.RecyclerCallBack() {
      @Override
      public void onItemClicked(String qualityTag) {
        bottomSheetDialog.dismiss();
        bsCallBack.onDownloadClicked(qualityTag);
      }
    });
    recyclerView_download.setLayoutManager(new LinearLayoutManager(mContext));
    recyclerView_download.setAdapter(adapter);

    bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        bsCallBack.onBsHidden();
      }
    });
    bottomSheetDialog.show();
  }

  /**
   * onDownloadClicked gets an empty string from the simple sheet and a row label or position text
   * from the list sheets, so the value is not always a link.
   */
  public interface BSCallBack {
    void onDownloadClicked(String downloadUrl);

    void onBsHidden();
  }

  /**
   * Listener for the simple sheet's button. It hands the sheet and callback captured here to
   * BSUtils.onSimpleSheetDownloadClicked.
   */
  public static class DownloadClickListener implements View.OnClickListener {
    private final BottomSheetDialog bottomSheetDialog;
    private final BSUtils.BSCallBack bsCallBack;

    DownloadClickListener(BottomSheetDialog bottomSheetDialog, BSUtils.BSCallBack bsCallBack) {
      this.bottomSheetDialog = bottomSheetDialog;
      this.bsCallBack = bsCallBack;
    }

    @Override
    public void onClick(View v) {
      BSUtils.onSimpleSheetDownloadClicked(bottomSheetDialog, bsCallBack, v);
    }
  }
}
