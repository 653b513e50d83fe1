/*
 * Forwards a tap, with the clicked view, the CustomDialog, its date-update listener and the
 * Android dialog window, to one of two static date handlers on CustomDialog.
 */
package dialog.listeners;

import android.app.Dialog;
import android.view.View;

import mic.app.gastosdecompras.utils.CustomDialog;

public final class DateClickListener implements View.OnClickListener {
  public final CustomDialog dialog;
  public final CustomDialog.OnUpdatedDate dateListener;
  public final Dialog dialogWindow;
  public final int variant;

  public DateClickListener(final CustomDialog dialog, final CustomDialog.OnUpdatedDate dateListener,
      final Dialog dialogWindow, int variant) {
    this.variant = variant;
    this.dialog = dialog;
    this.dateListener = dateListener;
    this.dialogWindow = dialogWindow;
  }

  @Override public void onClick(final View v) {
    // Variant 0 picks the first date handler; any other value picks the second.
    switch (variant) {
      case 0:
        CustomDialog.onFirstDateClick(dialog, dateListener, dialogWindow, v);
        break;
      default:
        CustomDialog.onSecondDateClick(dialog, dateListener, dialogWindow, v);
        break;
    }
  }
}
