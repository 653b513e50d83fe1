/*
 * Bridges the three outcomes of a password e-mail request (response, timeout and exception) to
 * matching static handlers on RequestUser. Each handler receives the user request and the caller's
 * finish callback. The class holds no other state, so one instance serves all three outcomes.
 */
package app.server.listeners;

import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.server.apiV2.RequestUser;

import org.json.JSONObject;

public final class PasswordCallback
    implements Services.OnResponse, Services.OnTimeOut, Services.OnException {
  public final Services.OnFinishHasErrorSendEmailPassword passwordCallback;
  public final RequestUser user;

  public PasswordCallback(final Services.OnFinishHasErrorSendEmailPassword passwordCallback,
      final RequestUser user) {
    this.passwordCallback = passwordCallback;
    this.user = user;
  }

  /**
   * Gives the same result as the other constructor; only the parameter order differs.
   */
  public PasswordCallback(final RequestUser user,
      final Services.OnFinishHasErrorSendEmailPassword passwordCallback) {
    this.user = user;
    this.passwordCallback = passwordCallback;
  }

  @Override public void onException(final Exception error) {
    RequestUser.onSendPasswordException(passwordCallback, user, error);
  }

  @Override public void onResponse(final JSONObject response, final boolean isError,
      final String message) {
    // Unlike the other two handlers, this one takes the user before the callback, followed by the
    // raw response, error flag and message.
    RequestUser.onSendPasswordResponse(user, passwordCallback, response, isError, message);
  }

  @Override public void onTimeOut(final String error) {
    RequestUser.onSendPasswordTimeOut(passwordCallback, user, error);
  }
}
