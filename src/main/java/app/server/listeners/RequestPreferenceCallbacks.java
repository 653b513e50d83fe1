/*
 * Forwards a preference request's response, timeout and exception to static RequestPreference
 * handlers with the request object and the caller's OnFinishHasError listener; with no kind, every
 * instance routes the same way.
 */
package app.server.listeners;

import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.server.apiV2.RequestPreference;

import org.json.JSONObject;

public final class RequestPreferenceCallbacks implements Services.OnResponse, Services.OnTimeOut,
        Services.OnException {

    public final Services.OnFinishHasError listener;
    public final RequestPreference preference;

    /**
     * The second constructor stores the same two fields with its parameters in swapped order.
     */
    public RequestPreferenceCallbacks(Services.OnFinishHasError listener,
                                      RequestPreference preference) {
        this.listener = listener;
        this.preference = preference;
    }

    public RequestPreferenceCallbacks(RequestPreference preference,
                                      Services.OnFinishHasError listener) {
        this.preference = preference;
        this.listener = listener;
    }

    @Override
    public void onResponse(JSONObject response, boolean isError, String message) {
        RequestPreference.handleResponse(preference, listener, response, isError, message);
    }

    @Override
    public void onTimeOut(String error) {
        RequestPreference.handleTimeOut(preference, listener, error);
    }

    @Override
    public void onException(Exception e) {
        // Only this handler takes the listener first; the response and timeout handlers take the
        // preference first.
        RequestPreference.handleException(listener, preference, e);
    }
}
