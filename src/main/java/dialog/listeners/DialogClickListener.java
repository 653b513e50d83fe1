/*
 * Forwards a click and the clicked view to one of three static CustomDialog handlers, chosen by
 * the variant fixed at construction.
 */
package dialog.listeners;

import android.view.View;

import mic.app.gastosdecompras.utils.CustomDialog;

public final class DialogClickListener implements View.OnClickListener {
  public final CustomDialog dialog;
  public final int variant;

  public DialogClickListener(CustomDialog dialog, int variant) {
    this.variant = variant;
    this.dialog = dialog;
  }

  @Override public void onClick(final View v) {
    // 0 and 1 select the first two handlers; any other value selects the third.
    switch (variant) {
      case 0:
        CustomDialog.onFirstClick(dialog, v);
        break;
      case 1:
        CustomDialog.onSecondClick(dialog, v);
        break;
      default:
        CustomDialog.onThirdClick(dialog, v);
        break;
    }
  }
}
