/*
 * Carries a RequestSync, a result callback and three JSON arrays until an asynchronous step
 * finishes. It then forwards them unchanged, together with the outcome flags and message, to one
 * of two static RequestSync continuations.
 */
package app.server.listeners;

import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.server.apiV2.RequestSync;

import org.json.JSONArray;

public final class SyncFinishCallback implements Services.OnFinishHasError {
  public final RequestSync sync;
  public final JSONArray array;
  public final Services.OnFinishHasError callback;
  public final JSONArray secondArray;
  public final JSONArray thirdArray;
  public final int variant;

  public SyncFinishCallback(final RequestSync sync, final JSONArray array,
      final Services.OnFinishHasError callback, final JSONArray secondArray,
      JSONArray thirdArray, int variant) {
    this.variant = variant;
    this.sync = sync;
    this.array = array;
    this.callback = callback;
    this.secondArray = secondArray;
    this.thirdArray = thirdArray;
  }

  @Override public void finished(final boolean success, final boolean error,
      final String message) {
    // Variant 0 selects the first continuation and every other value selects the second, so each
    // instance is bound to one path when it is constructed.
    switch (variant) {
      case 0:
        RequestSync.onFirstSyncFinished(sync, array, callback, secondArray, thirdArray, success,
            error, message);
        break;
      default:
        RequestSync.onSecondSyncFinished(sync, array, callback, secondArray, thirdArray, success,
            error, message);
        break;
    }
  }
}
