/*
 * Adapts one finished(success, error, message) callback to four static completion handlers: two on
 * RequestSync and two on CustomDialog. The constructor stores up to six untyped objects plus a
 * variant number. finished casts them back to the types the chosen handler expects and appends the
 * three outcome values. Because the slots are plain Objects, a mismatch between variant and stored
 * types only shows up as a ClassCastException when finished runs, not at construction.
 */
package app.server.listeners;

import android.app.Dialog;
import android.view.View;

import mic.app.gastosdecompras.database.Room;
import mic.app.gastosdecompras.database.entity.EntityCategory;
import mic.app.gastosdecompras.database.entity.EntityMovement;
import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.server.apiV2.RequestSync;
import mic.app.gastosdecompras.utils.CustomDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DispatchFinishCallback implements Services.OnFinishHasError {
  /**
   * The six slots are untyped and their meaning depends on variant; for example, first is a
   * RequestSync for variants 0 and 1 but a CustomDialog for every other value.
   */
  public final Object first;
  public final Object second;
  public final Object third;
  public final Object fourth;
  public final Object fifth;
  public final Object sixth;
  public final int variant;

  /**
   * The caller must choose a variant whose casts in finished match the objects placed in each
   * slot.
   */
  public DispatchFinishCallback(final Object first, final Object second,
      final Object third, final Object fourth,
      final Object fifth, final Object sixth, int variant) {
    this.variant = variant;
    this.first = first;
    this.second = second;
    this.third = third;
    this.fourth = fourth;
    this.fifth = fifth;
    this.sixth = sixth;
  }

  /**
   * Fixes variant to 1 and spreads the arguments across the slots so that case 1 of finished reads
   * them back in parameter order: first, fourth, third, fifth, sixth, second.
   */
  public DispatchFinishCallback(RequestSync sync, JSONArray users,
      Services.OnFinishHasError responseCallback, JSONArray subUsers,
      JSONArray movements, JSONArray categories) {
    variant = 1;
    this.first = sync;
    this.fourth = users;
    this.third = responseCallback;
    this.fifth = subUsers;
    this.sixth = movements;
    this.second = categories;
  }

  @Override public void finished(final boolean success, final boolean error,
      final String message) {
    // 0 and 1 go to RequestSync and 2 goes to the category handler; every other value, including
    // negatives, goes to the movement handler.
    switch (variant) {
      case 0:
        RequestSync.onObjectSyncFinished((RequestSync) this.first, (JSONObject) this.second,
            (Services.OnFinishHasError) this.third, (JSONArray) this.fourth,
            (JSONArray) this.fifth, (JSONArray) this.sixth, success, error, message);
        break;
      case 1:
        RequestSync.onArraysSyncFinished((RequestSync) this.first, (JSONArray) this.fourth,
            (Services.OnFinishHasError) this.third, (JSONArray) this.fifth, (JSONArray) this.sixth,
            (JSONArray) this.second, success, error, message);
        break;
      case 2:
        CustomDialog.onCategoryFinished((CustomDialog) this.first, (Room) this.second,
            (EntityCategory) this.third, (View) this.fourth, (CustomDialog.OnFinished) this.fifth,
            (Dialog) this.sixth, success, error, message);
        break;
      default:
        CustomDialog.onMovementFinished((CustomDialog) this.first, (EntityMovement) this.second,
            (Room) this.third, (View) this.fourth, (CustomDialog.OnFinished) this.fifth,
            (Dialog) this.sixth, success, error, message);
        break;
    }
  }
}
