/*
 * Carries a sync request, a JSON object, four JSON arrays and an outer listener until a step
 * finishes, then passes them all with the result to one of two static RequestSync handlers. The
 * constructor used sets kind: the one taking arrayFirst as its second parameter gives 0, and the
 * one taking object there gives 1.
 */
package app.server.listeners;

import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.server.apiV2.RequestSync;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RequestSyncFinishListener implements Services.OnFinishHasError {

    /**
     * Only ever 0 or 1, because each constructor assigns a constant, so the switch default is
     * never taken.
     */
    public final int kind;
    public final RequestSync sync;
    public final JSONArray arrayFirst;
    public final JSONArray arraySecond;
    public final JSONArray arrayThird;
    public final JSONArray arrayFourth;
    public final JSONObject object;
    public final Services.OnFinishHasError listener;

    /**
     * Sets kind 0. Swapping arrayFirst and object would not compile, but swapping two of the
     * JSONArray arguments would compile and reach the handler in the wrong slots.
     */
    public RequestSyncFinishListener(RequestSync sync, JSONArray arrayFirst,
                                     Services.OnFinishHasError listener,
                                     JSONObject object, JSONArray arraySecond,
                                     JSONArray arrayThird, JSONArray arrayFourth) {
        kind = 0;
        this.sync = sync;
        this.arrayFirst = arrayFirst;
        this.listener = listener;
        this.object = object;
        this.arraySecond = arraySecond;
        this.arrayThird = arrayThird;
        this.arrayFourth = arrayFourth;
    }

    /**
     * Sets kind 1 and stores exactly the same fields as the other constructor; only the parameter
     * order differs.
     */
    public RequestSyncFinishListener(RequestSync sync, JSONObject object,
                                     Services.OnFinishHasError listener,
                                     JSONArray arrayFirst, JSONArray arraySecond,
                                     JSONArray arrayThird, JSONArray arrayFourth) {
        kind = 1;
        this.sync = sync;
        this.arrayFirst = arrayFirst;
        this.object = object;
        this.listener = listener;
        this.arraySecond = arraySecond;
        this.arrayThird = arrayThird;
        this.arrayFourth = arrayFourth;
    }

    @Override
    public final void finished(boolean success, boolean error, String message) {
        switch (kind) {
            case 0:
                RequestSync.handleFirstObjectFinished(sync, arrayFirst, listener,
                        object, arraySecond, arrayThird, arrayFourth, success, error, message);
                break;
            default:
            case 1:
                RequestSync.handleOtherObjectFinished(sync, arrayFirst, listener, object,
                        arraySecond, arrayThird, arrayFourth, success, error, message);
                break;
        }
    }
}
