package app.browser.lightweight.securebrowser.utils;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Listener for the simple sheet's button. It hands the sheet and callback captured here to
 * BSUtils.showSimpleSheet_Download.
 */
public class BSUtils_Download implements View.OnClickListener {
  private final BottomSheetDialog bottomSheetDialog;
  private final BSUtils.BSCallBack bsCallBack;

  BSUtils_Download(BottomSheetDialog bottomSheetDialog, BSUtils.BSCallBack bsCallBack) {
    this.bottomSheetDialog = bottomSheetDialog;
    this.bsCallBack = bsCallBack;
  }

  @Override
  public void onClick(View v) {
    BSUtils.showSimpleSheet_Download(bottomSheetDialog, bsCallBack, v);
  }
}
