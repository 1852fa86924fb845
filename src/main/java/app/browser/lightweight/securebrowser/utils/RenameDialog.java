/*
 * Abstract rename prompt: the constructor builds and at once shows an alert with one text field
 * whose hint is the current name, and subclasses receive the typed text through onOK. The context
 * must be an Activity, because onClick casts it to hide the keyboard.
 */
package app.browser.lightweight.securebrowser.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;

public abstract class RenameDialog implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

  private AlertDialog dialog;
  private EditText text;
  private Context context;

  protected RenameDialog(Context context, String name) {
    this.context = context;
    text = new EditText(context);
    text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    // The name is only a hint, so the field starts empty and pressing OK with nothing typed passes
    // an empty string.
    text.setHint(name);
    dialog =
        new AlertDialog.Builder(context).setView(text)
            .setMessage("Type new name:")
            .setPositiveButton("OK", this)
            .setNegativeButton("CANCEL", this)
            .create();
    dialog.show();
  }

  /**
   * Serves both buttons, and AlertDialog closes the dialog after either one.
   */
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    Utils.hideSoftKeyboard((Activity) context, text.getWindowToken());
    // Cancel only hides the keyboard.
    if (which == DialogInterface.BUTTON_POSITIVE) {
      onOK(text.getText().toString());
    }
  }

  public boolean isActive() {
    return this.dialog.isShowing();
  }

  public void dismiss() {
    dialog.dismiss();
  }

  public abstract void onOK(String text);
}
