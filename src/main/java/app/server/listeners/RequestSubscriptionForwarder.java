/*
 * Relays a subscription request's response, timeout and exception to static RequestSubscription
 * forward handlers, each given the wrapped Services.OnResponse callback and the subscription
 * object; no kind is kept, so every outcome takes one fixed route.
 */
package app.server.listeners;

import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.server.apiV2.RequestSubscription;

import org.json.JSONObject;

public final class RequestSubscriptionForwarder implements Services.OnResponse, Services.OnTimeOut,
        Services.OnException {

    public final Services.OnResponse response;
    public final RequestSubscription subscription;

    public RequestSubscriptionForwarder(Services.OnResponse response,
                                        RequestSubscription subscription) {
        this.response = response;
        this.subscription = subscription;
    }

    /**
     * The incoming JSON is named json so that response still refers to the wrapped callback field
     * inside this method.
     */
    @Override
    public void onResponse(JSONObject json, boolean isError, String message) {
        RequestSubscription.handleForwardResponse(response, subscription, json, isError, message);
    }

    @Override
    public void onTimeOut(String error) {
        RequestSubscription.handleForwardTimeOut(response, subscription, error);
    }

    @Override
    public void onException(Exception e) {
        RequestSubscription.handleForwardException(response, subscription, e);
    }
}
