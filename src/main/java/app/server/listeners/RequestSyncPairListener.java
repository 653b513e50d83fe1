/*
 * Keeps a sync request, two JSON arrays and an outer listener until a step finishes, then sends
 * them with the result to one of two static RequestSync pair handlers chosen by kind.
 */
package app.server.listeners;

import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.server.apiV2.RequestSync;

import org.json.JSONArray;

public final class RequestSyncPairListener implements Services.OnFinishHasError {

    public final int kind;
    public final JSONArray array;
    public final JSONArray secondArray;
    public final RequestSync sync;
    public final Services.OnFinishHasError listener;

    /**
     * Both arrays have the same type, so passing them in swapped positions compiles and reaches
     * the handler swapped.
     */
    public RequestSyncPairListener(RequestSync sync, JSONArray array,
                                   Services.OnFinishHasError listener,
                                   JSONArray secondArray, int kind) {
        this.kind = kind;
        this.sync = sync;
        this.array = array;
        this.listener = listener;
        this.secondArray = secondArray;
    }

    @Override
    public final void finished(boolean success, boolean error, String message) {
        // Kind 0 picks handleFirstPairFinished; any other value goes to handleOtherPairFinished.
        switch (kind) {
            case 0:
                RequestSync.handleFirstPairFinished(sync, array, listener, secondArray, success, error, message);
                break;
            default:
            case 1:
                RequestSync.handleOtherPairFinished(sync, array, listener, secondArray, success, error, message);
                break;
        }
    }
}
