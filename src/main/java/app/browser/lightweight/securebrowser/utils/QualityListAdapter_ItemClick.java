package app.browser.lightweight.securebrowser.utils;

import android.view.View;

/**
 * Row click listener. Position and label are fixed when the row is bound and passed back to the
 * adapter.
 */
public class QualityListAdapter_ItemClick implements View.OnClickListener {
  private final QualityListAdapter qualityListAdapter;
  private final int position;
  private final String item;

  QualityListAdapter_ItemClick(QualityListAdapter qualityListAdapter, int position, String item) {
    this.qualityListAdapter = qualityListAdapter;
    this.position = position;
    this.item = item;
  }

  @Override
  public void onClick(View v) {
    qualityListAdapter.onBindViewHolderQualityListAdapter(position, item, v);
  }
}
