/*
 * Acts as the response, timeout and exception listener for RequestUser network calls, forwarding
 * each outcome to a static RequestUser handler along with the stored finish callback and user
 * request. One variant number selects the handler in all three methods. The numbering is split so
 * that each value from 0 to 23 names a specific handler in exactly one method, while the other two
 * methods fall through to their default ninth handler. For example, variant 4 sends a response to
 * onThirdResponse, but a timeout to onNinthTimeOut and an exception to onNinthException.
 */
package app.server.listeners;

import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.server.apiV2.RequestUser;

import org.json.JSONObject;

public final class UserCallback
    implements Services.OnResponse, Services.OnTimeOut, Services.OnException {
  public final Services.OnFinishHasError callback;
  public final RequestUser user;
  public final int variant;

  /**
   * Both constructors store the same three values; only their parameter order differs.
   */
  public UserCallback(final Services.OnFinishHasError callback, final RequestUser user, int variant) {
    this.variant = variant;
    this.callback = callback;
    this.user = user;
  }

  public UserCallback(final RequestUser user, final Services.OnFinishHasError callback, int variant) {
    this.variant = variant;
    this.user = user;
    this.callback = callback;
  }

  @Override public void onException(final Exception error) {
    // Specific exception handlers use 3, 6, 9, 13, 14, 17, 20 and 23; any other variant, including
    // every response or timeout number, reaches onNinthException.
    switch (variant) {
      case 3:
        RequestUser.onFirstException(callback, user, error);
        break;
      case 6:
        RequestUser.onSecondException(callback, user, error);
        break;
      case 9:
        RequestUser.onThirdException(callback, user, error);
        break;
      case 13:
        RequestUser.onFourthException(callback, user, error);
        break;
      case 14:
        RequestUser.onFifthException(callback, user, error);
        break;
      case 17:
        RequestUser.onSixthException(callback, user, error);
        break;
      case 20:
        RequestUser.onSeventhException(callback, user, error);
        break;
      case 23:
        RequestUser.onEighthException(callback, user, error);
        break;
      default:
        RequestUser.onNinthException(callback, user, error);
        break;
    }
  }

  @Override public void onResponse(final JSONObject response, final boolean isError,
      final String message) {
    // Responses have their own handlers for 0, 1, 4, 7, 11, 15, 18 and 21; values outside this
    // set, and any value above 23, go to onNinthResponse.
    switch (variant) {
      case 0:
        RequestUser.onFirstResponse(callback, user, response, isError, message);
        break;
      case 1:
        RequestUser.onSecondResponse(callback, user, response, isError, message);
        break;
      case 4:
        RequestUser.onThirdResponse(callback, user, response, isError, message);
        break;
      case 7:
        RequestUser.onFourthResponse(callback, user, response, isError, message);
        break;
      case 11:
        RequestUser.onFifthResponse(callback, user, response, isError, message);
        break;
      case 15:
        RequestUser.onSixthResponse(callback, user, response, isError, message);
        break;
      case 18:
        RequestUser.onSeventhResponse(callback, user, response, isError, message);
        break;
      case 21:
        RequestUser.onEighthResponse(callback, user, response, isError, message);
        break;
      default:
        RequestUser.onNinthResponse(callback, user, response, isError, message);
        break;
    }
  }

  @Override public void onTimeOut(final String error) {
    // Timeouts map 2, 5, 8, 10, 12, 16, 19 and 22; for instance, variant 0 arriving here lands in
    // onNinthTimeOut.
    switch (variant) {
      case 2:
        RequestUser.onFirstTimeOut(callback, user, error);
        break;
      case 5:
        RequestUser.onSecondTimeOut(callback, user, error);
        break;
      case 8:
        RequestUser.onThirdTimeOut(callback, user, error);
        break;
      case 10:
        RequestUser.onFourthTimeOut(callback, user, error);
        break;
      case 12:
        RequestUser.onFifthTimeOut(callback, user, error);
        break;
      case 16:
        RequestUser.onSixthTimeOut(callback, user, error);
        break;
      case 19:
        RequestUser.onSeventhTimeOut(callback, user, error);
        break;
      case 22:
        RequestUser.onEighthTimeOut(callback, user, error);
        break;
      default:
        RequestUser.onNinthTimeOut(callback, user, error);
        break;
    }
  }
}
