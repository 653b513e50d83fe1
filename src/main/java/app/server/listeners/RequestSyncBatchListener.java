/*
 * Holds a sync request, a JSONArray and an outer listener, so that when a step finishes its result
 * and that context go to one of two static RequestSync handlers chosen by kind.
 */
package app.server.listeners;

import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.server.apiV2.RequestSync;

import org.json.JSONArray;

public final class RequestSyncBatchListener implements Services.OnFinishHasError {

    public final int kind;
    public final RequestSync sync;
    /**
     * Passed unchanged to whichever handler runs.
     */
    public final JSONArray array;
    public final Services.OnFinishHasError listener;

    public RequestSyncBatchListener(RequestSync sync, JSONArray array,
                                    Services.OnFinishHasError listener, int kind) {
        this.kind = kind;
        this.sync = sync;
        this.array = array;
        this.listener = listener;
    }

    @Override
    public final void finished(boolean success, boolean error, String message) {
        // Kind 0 picks handleFirstArrayFinished; 1 and every other value go to
        // handleOtherArrayFinished.
        switch (kind) {
            case 0:
                RequestSync.handleFirstArrayFinished(sync, array, listener, success, error, message);
                break;
            default:
            case 1:
                RequestSync.handleOtherArrayFinished(sync, array, listener, success, error, message);
                break;
        }
    }
}
