/*
 * Receives the three outcomes a Services request can report, a response, a timeout or an
 * exception, and forwards each to a static RequestCategory handler chosen by kind, along with the
 * request object and the caller's OnFinishHasError listener. Each callback checks kind against its
 * own set of values, so one instance can reach handlers from different groups.
 */
package app.server.listeners;

import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.server.apiV2.RequestCategory;

import org.json.JSONObject;

public final class RequestCategoryCallbacks implements Services.OnResponse, Services.OnTimeOut,
        Services.OnException {

    public final int kind;
    public final RequestCategory category;
    public final Services.OnFinishHasError listener;

    /**
     * Both constructors store the same three values and differ only in parameter order.
     */
    public RequestCategoryCallbacks(Services.OnFinishHasError listener,
                                    RequestCategory category, int kind) {
        this.kind = kind;
        this.listener = listener;
        this.category = category;
    }

    public RequestCategoryCallbacks(RequestCategory category,
                                    Services.OnFinishHasError listener, int kind) {
        this.kind = kind;
        this.category = category;
        this.listener = listener;
    }

    @Override
    public void onResponse(JSONObject response, boolean isError, String message) {
        // Only 0 and 3 have their own response handlers; kind 1, for example, reaches
        // handleOtherResponse.
        switch (kind) {
            case 0:
                RequestCategory.handleFirstResponse(category, listener, response, isError, message);
                break;
            default:
                RequestCategory.handleOtherResponse(category, listener, response, isError, message);
                break;
            case 3:
                RequestCategory.handleSecondResponse(category, listener, response, isError, message);
                break;
        }
    }

    @Override
    public void onTimeOut(String error) {
        // Timeouts use 1 and 4; kind 0 is listed with the default, so it falls to
        // handleOtherTimeOut.
        switch (kind) {
            default:
            case 0:
                RequestCategory.handleOtherTimeOut(listener, category, error);
                break;
            case 1:
                RequestCategory.handleFirstTimeOut(listener, category, error);
                break;
            case 4:
                RequestCategory.handleSecondTimeOut(listener, category, error);
                break;
        }
    }

    @Override
    public void onException(Exception e) {
        // Exceptions use 2 and 5; any other kind, including 0 and 3, goes to handleOtherException.
        switch (kind) {
            case 5:
                RequestCategory.handleSecondException(listener, category, e);
                break;
            default:
            case 0:
                RequestCategory.handleOtherException(listener, category, e);
                break;
            case 2:
                RequestCategory.handleFirstException(listener, category, e);
                break;
        }
    }
}
