/*
 * Forwards a click, along with the CustomDialog, the Android dialog window and the clicked view,
 * to one of two static CustomDialog handlers chosen by variant.
 */
package dialog.listeners;

import android.app.Dialog;
import android.view.View;

import mic.app.gastosdecompras.utils.CustomDialog;

public final class DialogActionClickListener implements View.OnClickListener {
  public final CustomDialog customDialog;
  public final Dialog dialogWindow;
  public final int variant;

  public DialogActionClickListener(CustomDialog customDialog, Dialog dialogWindow, int variant) {
    this.variant = variant;
    this.customDialog = customDialog;
    this.dialogWindow = dialogWindow;
  }

  @Override public void onClick(final View v) {
    // Only 0 reaches the first handler; every other value reaches the second.
    switch (variant) {
      case 0:
        CustomDialog.onFirstDialogClick(customDialog, dialogWindow, v);
        break;
      default:
        CustomDialog.onSecondDialogClick(customDialog, dialogWindow, v);
        break;
    }
  }
}
