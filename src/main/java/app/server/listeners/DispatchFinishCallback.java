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

/**
 * One callback type serves four handlers. What each Object slot holds depends on variant, and a
 * slot of the wrong type fails with ClassCastException only when finished runs.
 */
public final class DispatchFinishCallback implements Services.OnFinishHasError {
  public final Object first;
  public final Object second;
  public final Object third;
  public final Object fourth;
  public final Object fifth;
  public final Object sixth;
  public final int variant;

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
   * Always variant 1. Parameter order differs from slot order: users go to fourth, categories to
   * second, subs to fifth and movements to sixth. Case 1 reads them back by that same mapping.
   */
  public DispatchFinishCallback(RequestSync sync, JSONArray argUsers,
      Services.OnFinishHasError responseCallback, JSONArray argSubs,
      JSONArray argMovements, JSONArray argCategories) {
    variant = 1;
    this.first = sync;
    this.fourth = argUsers;
    this.third = responseCallback;
    this.fifth = argSubs;
    this.sixth = argMovements;
    this.second = argCategories;
  }

  @Override public void finished(final boolean isSuccess, final boolean hasData,
      final String message) {
    switch (variant) {
      // Slot second must hold a JSONObject here, while case 1 expects a JSONArray in it.
      case 0:
        RequestSync sync = (RequestSync) this.first;
        Services.OnFinishHasError responseCallback = (Services.OnFinishHasError) this.third;
        JSONArray subUsers = (JSONArray) this.fourth;
        RequestSync.onObjectSyncFinished(sync, (JSONObject) this.second, responseCallback, subUsers,
            (JSONArray) this.fifth, (JSONArray) this.sixth, isSuccess, hasData, message);
        break;
      case 1:
        sync = (RequestSync) this.first;
        responseCallback = (Services.OnFinishHasError) this.third;
        JSONArray argSubs = (JSONArray) this.fifth;
        RequestSync.onArraysSyncFinished(sync, (JSONArray) this.fourth, responseCallback, argSubs,
            (JSONArray) this.sixth, (JSONArray) this.second, isSuccess, hasData, message);
        break;
      case 2:
        // Room is expected in second and the category in third. The default branch swaps those two
        // positions.
        CustomDialog.onCategoryFinished((CustomDialog) this.first, (Room) this.second,
            (EntityCategory) this.third, (View) this.fourth, (CustomDialog.OnFinished) this.fifth,
            (Dialog) this.sixth, isSuccess, hasData, message);
        break;
      // Catches every variant above 2, so the slots must then follow the movement layout:
      // EntityMovement in second, Room in third.
      default:
        CustomDialog.onMovementFinished((CustomDialog) this.first, (EntityMovement) this.second,
            (Room) this.third, (View) this.fourth, (CustomDialog.OnFinished) this.fifth,
            (Dialog) this.sixth, isSuccess, hasData, message);
        break;
    }
  }
}
