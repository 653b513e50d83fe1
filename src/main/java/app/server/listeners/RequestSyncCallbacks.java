/*
 * Routes a sync request's response, timeout and exception by kind to static RequestSync handlers,
 * and also implements OnFinishHasError, so the same instance can serve where a completion listener
 * is expected; its finished method ignores kind.
 */
package app.server.listeners;

import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.server.apiV2.RequestSync;

import org.json.JSONObject;

public final class RequestSyncCallbacks implements Services.OnResponse, Services.OnTimeOut,
        Services.OnException, Services.OnFinishHasError {

    public final int kind;
    public final RequestSync sync;
    public final Services.OnFinishHasError listener;

    /**
     * Both constructors store the same three values; only the parameter order differs.
     */
    public RequestSyncCallbacks(Services.OnFinishHasError listener,
                                RequestSync sync, int kind) {
        this.kind = kind;
        this.listener = listener;
        this.sync = sync;
    }

    public RequestSyncCallbacks(RequestSync sync,
                                Services.OnFinishHasError listener, int kind) {
        this.kind = kind;
        this.sync = sync;
        this.listener = listener;
    }

    @Override
    public void onResponse(JSONObject response, boolean isError, String message) {
        // Only kind 0 selects handleFirstResponse; everything else uses handleOtherResponse.
        switch (kind) {
            case 0:
                RequestSync.handleFirstResponse(sync, listener, response, isError, message);
                break;
            default:
                RequestSync.handleOtherResponse(sync, listener, response, isError, message);
                break;
        }
    }

    @Override
    public void onTimeOut(String error) {
        // Kind 2 alone selects handleFirstTimeOut; kind 0 shares the default and reaches
        // handleOtherTimeOut.
        switch (kind) {
            default:
            case 0:
                RequestSync.handleOtherTimeOut(listener, sync, error);
                break;
            case 2:
                RequestSync.handleFirstTimeOut(listener, sync, error);
                break;
        }
    }

    @Override
    public void onException(Exception e) {
        // Kind 3 alone selects handleFirstException; kinds 0 and 2 both go to
        // handleOtherException.
        switch (kind) {
            default:
            case 0:
                RequestSync.handleOtherException(listener, sync, e);
                break;
            case 3:
                RequestSync.handleFirstException(listener, sync, e);
                break;
        }
    }

    /**
     * Every kind reaches this same handler, with the sync object and the wrapped listener.
     */
    @Override
    public void finished(boolean success, boolean error, String message) {
        RequestSync.handleFinished(sync, listener, success, error, message);
    }
}
