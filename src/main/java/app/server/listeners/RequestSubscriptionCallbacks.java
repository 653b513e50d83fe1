/*
 * Forwards a subscription request's three outcomes to static RequestSubscription handlers picked
 * by kind, passing the listener and the subscription object. Dedicated handlers exist only for 0
 * on responses, 1 on timeouts and 2 on exceptions; the second constructor fixes kind at 3.
 */
package app.server.listeners;

import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.server.apiV2.RequestSubscription;

import org.json.JSONObject;

public final class RequestSubscriptionCallbacks implements Services.OnResponse, Services.OnTimeOut,
        Services.OnException {

    public final int kind;
    public final RequestSubscription subscription;
    public final Services.OnFinishHasError listener;

    public RequestSubscriptionCallbacks(Services.OnFinishHasError listener,
                                        RequestSubscription subscription, int kind) {
        this.kind = kind;
        this.listener = listener;
        this.subscription = subscription;
    }

    /**
     * Kind 3 has no dedicated handler in any callback, so an instance built here always uses the
     * Other handler for response, timeout and exception alike.
     */
    public RequestSubscriptionCallbacks(RequestSubscription subscription,
                                        Services.OnFinishHasError listener) {
        kind = 3;
        this.subscription = subscription;
        this.listener = listener;
    }

    @Override
    public void onResponse(JSONObject response, boolean isError, String message) {
        // Kind 0 alone selects handleFirstResponse.
        switch (kind) {
            case 0:
                RequestSubscription.handleFirstResponse(listener, subscription, response, isError, message);
                break;
            default:
            case 3:
                RequestSubscription.handleOtherResponse(listener, subscription, response, isError, message);
                break;
        }
    }

    @Override
    public void onTimeOut(String error) {
        switch (kind) {
            case 1:
                RequestSubscription.handleFirstTimeOut(listener, subscription, error);
                break;
            default:
            case 3:
                RequestSubscription.handleOtherTimeOut(listener, subscription, error);
                break;
        }
    }

    @Override
    public void onException(Exception e) {
        // Unlike the other two switches, this one does not list 3, but kind 3 still reaches
        // handleOtherException through the default.
        switch (kind) {
            default:
            case 0:
                RequestSubscription.handleOtherException(listener, subscription, e);
                break;
            case 2:
                RequestSubscription.handleFirstException(listener, subscription, e);
                break;
        }
    }
}
