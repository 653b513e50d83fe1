/*
 * Holds a RequestUser, a JSON body and the caller's finish callback until a preceding step
 * completes. It then passes them, with the outcome flags and message, to one of four static
 * RequestUser continuations chosen by variant.
 */
package app.server.listeners;

import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.server.apiV2.RequestUser;

import org.json.JSONObject;

public final class UserFinishCallback implements Services.OnFinishHasError {
  public final RequestUser user;
  public final JSONObject json;
  public final Services.OnFinishHasError callback;
  public final int variant;

  public UserFinishCallback(final RequestUser user, final JSONObject json,
      final Services.OnFinishHasError callback, int variant) {
    this.variant = variant;
    this.user = user;
    this.json = json;
    this.callback = callback;
  }

  @Override public void finished(final boolean success, final boolean error,
      final String message) {
    // 0, 1 and 2 pick the first three continuations; every other value, such as 3 or -1, picks the
    // fourth.
    switch (variant) {
      case 0:
        RequestUser.onFirstUserFinished(user, json, callback, success, error, message);
        break;
      case 1:
        RequestUser.onSecondUserFinished(user, json, callback, success, error, message);
        break;
      case 2:
        RequestUser.onThirdUserFinished(user, json, callback, success, error, message);
        break;
      default:
        RequestUser.onFourthUserFinished(user, json, callback, success, error, message);
        break;
    }
  }
}
