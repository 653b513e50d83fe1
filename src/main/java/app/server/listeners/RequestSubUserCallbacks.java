/*
 * Forwards a sub-user request's response, timeout or exception to a static RequestSubUser handler
 * chosen by kind, along with the user object and the caller's OnFinishHasError listener. The
 * dedicated values step by three: responses use 0, 3, 6 and 9, timeouts use 1, 4, 7 and 10, and
 * exceptions use 2, 5, 8 and 11. Any other value reaches the Other handler of that callback.
 */
package app.server.listeners;

import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.server.apiV2.RequestSubUser;

import org.json.JSONObject;

public final class RequestSubUserCallbacks implements Services.OnResponse, Services.OnTimeOut,
        Services.OnException {

    /**
     * Fixed at construction; each callback method compares it against its own set of values.
     */
    public final int kind;
    public final RequestSubUser user;
    public final Services.OnFinishHasError listener;

    /**
     * Both constructors store the same three values; only the parameter order differs.
     */
    public RequestSubUserCallbacks(Services.OnFinishHasError listener,
                                   RequestSubUser user, int kind) {
        this.kind = kind;
        this.listener = listener;
        this.user = user;
    }

    public RequestSubUserCallbacks(RequestSubUser user,
                                   Services.OnFinishHasError listener, int kind) {
        this.kind = kind;
        this.user = user;
        this.listener = listener;
    }

    @Override
    public void onResponse(JSONObject response, boolean isError, String message) {
        // Kind 9 reaches handleFourthResponse; any value other than 0, 3, 6 or 9, such as 1,
        // reaches handleOtherResponse.
        switch (kind) {
            default:
                RequestSubUser.handleOtherResponse(user, listener, response, isError, message);
                break;
            case 0:
                RequestSubUser.handleFirstResponse(user, listener, response, isError, message);
                break;
            case 3:
                RequestSubUser.handleSecondResponse(user, listener, response, isError, message);
                break;
            case 6:
                RequestSubUser.handleThirdResponse(user, listener, response, isError, message);
                break;
            case 9:
                RequestSubUser.handleFourthResponse(user, listener, response, isError, message);
                break;
        }
    }

    @Override
    public void onTimeOut(String error) {
        // Kind 0 shares the default here, so it reaches handleOtherTimeOut even though it has its
        // own response handler.
        switch (kind) {
            default:
            case 0:
                RequestSubUser.handleOtherTimeOut(listener, user, error);
                break;
            case 1:
                RequestSubUser.handleFirstTimeOut(listener, user, error);
                break;
            case 4:
                RequestSubUser.handleSecondTimeOut(listener, user, error);
                break;
            case 7:
                RequestSubUser.handleThirdTimeOut(listener, user, error);
                break;
            case 10:
                RequestSubUser.handleFourthTimeOut(listener, user, error);
                break;
        }
    }

    @Override
    public void onException(Exception e) {
        // The dedicated exception values are 2, 5, 8 and 11; kind 12 and kind 0 both reach
        // handleOtherException.
        switch (kind) {
            default:
            case 0:
                RequestSubUser.handleOtherException(listener, user, e);
                break;
            case 2:
                RequestSubUser.handleFirstException(listener, user, e);
                break;
            case 5:
                RequestSubUser.handleSecondException(listener, user, e);
                break;
            case 8:
                RequestSubUser.handleThirdException(listener, user, e);
                break;
            case 11:
                RequestSubUser.handleFourthException(listener, user, e);
                break;
        }
    }
}
