/*
 * Asks the server for one owner's subscription by fk_user through send from Services, in two ways.
 * With an OnFinishHasError, a good reply's data is saved locally before the listener hears the
 * outcome. With an OnResponse, the caller gets the reply itself, untouched. The static handlers
 * are the targets of the listener objects built here, and each one receives this client, so the
 * saving handler reaches the Context through its server field. Timeouts and exceptions never touch
 * the database; they only become a failure for the listener.
 */
package mic.app.gastosdecompras.server.apiV2;

import static mic.app.gastosdecompras.json.Services.data;
import static mic.app.gastosdecompras.json.Services.fail;
import static mic.app.gastosdecompras.json.Services.report;

import org.json.JSONObject;

import java.util.Map;

import app.server.listeners.RequestSubscriptionCallbacks;
import app.server.listeners.RequestSubscriptionForwarder;
import mic.app.gastosdecompras.database.DatabaseRepeatProcess;
import mic.app.gastosdecompras.json.Services;

/** The subscription/get route: RequestSubscriptionCallbacks (0/1/2) store the owner's subscription; the forwarder hands on the raw reply. */
public class RequestSubscription implements Services {

    final ServerDatabase server;

    public RequestSubscription(ServerDatabase server) { this.server = server; }

    public void requestGet(int pkUser, OnFinishHasError l) {
        // Three separate listener objects fill send's three listener places, told apart only by
        // the index each carries.
        send(server.context, "subscription/get", new JSONObject(Map.of("fk_user", pkUser)), new RequestSubscriptionCallbacks(l, this, 0),
                new RequestSubscriptionCallbacks(l, this, 1), new RequestSubscriptionCallbacks(l, this, 2));
    }

    public void requestGet(int pkUser, OnResponse response) {
        RequestSubscriptionForwarder forwarder = new RequestSubscriptionForwarder(response, this);
        // One forwarder fills all three listener places, because the OnResponse handlers below
        // keep no state of their own.
        send(server.context, "subscription/get", new JSONObject(Map.of("fk_user", pkUser)), forwarder, forwarder, forwarder);
    }

    public static void handleFirstResponse(OnFinishHasError l, RequestSubscription subscription, JSONObject json, boolean isError, String message) {
        // Saving comes before report, so whoever l notifies can already read the stored
        // subscription; on an error nothing is stored.
        if (!isError) new DatabaseRepeatProcess(subscription.server.context).saveSubscription((JSONObject) data(json));
        report(l, isError, message);
    }

    public static void handleOtherResponse(OnFinishHasError l, RequestSubscription subscription, JSONObject json, boolean isError, String message) { report(l, isError, message); }

    public static void handleFirstTimeOut(OnFinishHasError l, RequestSubscription subscription, String error) { fail(l, error); }

    public static void handleOtherTimeOut(OnFinishHasError l, RequestSubscription subscription, String error) { fail(l, error); }

    public static void handleFirstException(OnFinishHasError l, RequestSubscription subscription, Exception e) { fail(l, e); }

    public static void handleOtherException(OnFinishHasError l, RequestSubscription subscription, Exception e) { fail(l, e); }

    public static void handleForwardResponse(OnResponse response, RequestSubscription subscription, JSONObject json, boolean isError, String message) { response.onResponse(json, isError, message); }

    /**
     * A timeout has no reply body, so response gets an empty JSONObject with isError true and the
     * timeout text as its message.
     */
    public static void handleForwardTimeOut(OnResponse response, RequestSubscription subscription, String error) { response.onResponse(new JSONObject(), true, error); }

    /**
     * String.valueOf turns a null exception message into the text "null" instead of passing null
     * on.
     */
    public static void handleForwardException(OnResponse response, RequestSubscription subscription, Exception e) { response.onResponse(new JSONObject(), true, String.valueOf(e.getMessage())); }
}
