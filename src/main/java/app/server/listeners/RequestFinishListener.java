/*
 * Wraps an OnFinishHasError listener: each finished result, together with that listener, goes to
 * one static forward method of RequestSubUser, RequestSync or RequestUser, picked by kind.
 */
package app.server.listeners;

import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.server.apiV2.RequestSubUser;
import mic.app.gastosdecompras.server.apiV2.RequestSync;
import mic.app.gastosdecompras.server.apiV2.RequestUser;

public final class RequestFinishListener implements Services.OnFinishHasError {

    public final int kind;
    public final Services.OnFinishHasError listener;

    public RequestFinishListener(int kind, Services.OnFinishHasError listener) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public final void finished(boolean success, boolean error, String message) {
        // Kind 0 selects RequestSubUser, 1 RequestSync, and 2 to 4 the first three RequestUser
        // methods; any other value, such as 5 or -1, goes to forwardOtherFinished, so an
        // out-of-range kind is not rejected.
        switch (kind) {
            case 0:
                RequestSubUser.forwardFinished(listener, success, error, message);
                break;
            case 1:
                RequestSync.forwardFinished(listener, success, error, message);
                break;
            case 2:
                RequestUser.forwardFirstFinished(listener, success, error, message);
                break;
            case 3:
                RequestUser.forwardSecondFinished(listener, success, error, message);
                break;
            case 4:
                RequestUser.forwardThirdFinished(listener, success, error, message);
                break;
            default:
                RequestUser.forwardOtherFinished(listener, success, error, message);
                break;
        }
    }
}
