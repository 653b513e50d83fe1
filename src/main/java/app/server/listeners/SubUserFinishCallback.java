/*
 * Routes one finished(success, error, message) notification to one of three sub-user completion
 * handlers: two on RequestUser and one on FragmentSubUsers. The owner, data and callback slots are
 * untyped and are cast back in finished according to variant. Each constructor must therefore pair
 * its argument types with a variant that reads them as those types.
 */
package app.server.listeners;

import android.app.Dialog;

import mic.app.gastosdecompras.fragments.FragmentSubUsers;
import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.models.ModelSubuser;
import mic.app.gastosdecompras.server.apiV2.RequestUser;

import org.json.JSONObject;

public final class SubUserFinishCallback implements Services.OnFinishHasError {
  public final Object owner;
  public final int index;
  public final Object data;
  public final Object callback;
  public final int variant;

  /**
   * Always sets variant 2, which finished sends to the FragmentSubUsers branch, with the dialog
   * held in the callback slot.
   */
  public SubUserFinishCallback(final FragmentSubUsers owner, final int index,
      final ModelSubuser data,
      final Dialog dialog) {
    this.variant = 2;
    this.owner = owner;
    this.index = index;
    this.data = data;
    this.callback = dialog;
  }

  /**
   * Only variants 0 and 1 read these slots as RequestUser and JSONObject; any other value makes
   * finished cast owner to FragmentSubUsers.
   */
  public SubUserFinishCallback(final RequestUser requestUser, final JSONObject body,
      final int position,
      final Services.OnFinishHasError finishCallback, int variant) {
    this.variant = variant;
    this.owner = requestUser;
    this.data = body;
    this.index = position;
    this.callback = finishCallback;
  }

  @Override public void finished(final boolean success, final boolean error,
      final String message) {
    switch (variant) {
      case 0:
        RequestUser.onFirstSubUserFinished((RequestUser) this.owner, (JSONObject) this.data,
            this.index, (Services.OnFinishHasError) this.callback, success, error, message);
        break;
      case 1:
        RequestUser.onSecondSubUserFinished((RequestUser) this.owner, (JSONObject) this.data,
            this.index, (Services.OnFinishHasError) this.callback, success, error, message);
        break;
      default:
        FragmentSubUsers.onSubUserFinished((FragmentSubUsers) this.owner, this.index,
            (ModelSubuser) this.data, (Dialog) this.callback, success, error, message);
        break;
    }
  }
}
