/*
 * Registers the device through device/insert and, on success, stores the server's copy in the
 * local devices table. With a listener, one RequestDeviceCallbacks object takes the reply, the
 * timeout and the error. Without a listener no reply handler is passed, so nothing is stored
 * locally, and RequestDeviceErrorListener only logs failures.
 */
package mic.app.gastosdecompras.server.apiV2;

import static mic.app.gastosdecompras.json.Services.data;
import static mic.app.gastosdecompras.json.Services.fail;

import android.util.Log;

import org.json.JSONObject;

import app.server.listeners.RequestDeviceCallbacks;
import app.server.listeners.RequestDeviceErrorListener;
import mic.app.gastosdecompras.database.Room;
import mic.app.gastosdecompras.database.entity.EntityDevice;
import mic.app.gastosdecompras.json.Services;

/** The device/insert route: RequestDeviceCallbacks store the device and report; with no listener, RequestDeviceErrorListener logs the failures. */
public class RequestDevice implements Services {

    final ServerDatabase server;

    public RequestDevice(ServerDatabase server) { this.server = server; }

    public void requestInsert(EntityDevice device, OnFinishHasError l) {
        // Both objects are built on every call, but only one set is passed to send.
        RequestDeviceCallbacks callbacks = new RequestDeviceCallbacks(l, this);
        RequestDeviceErrorListener errors = new RequestDeviceErrorListener(this);
        // With a null response callback, even a successful insert leaves the local table
        // unchanged.
        if (l == null) send(server.context, "device/insert", device.json(false), null, errors, errors);
        else send(server.context, "device/insert", device.json(false), callbacks, callbacks, callbacks);
    }

    public static void handleFinishResponse(RequestDevice device, OnFinishHasError l, JSONObject json, boolean isError, String message) {
        // data must be a JSON object describing the device; upsert replaces a local row with the
        // same key.
        if (!isError) Room.database(device.server.context).DaoDevice().upsert(new EntityDevice((JSONObject) data(json)));
        // The listener is called after the store, so it sees the saved row.
        Services.report(l, isError, message);
    }

    /**
     * A timeout becomes a failure whose message is the error's text.
     */
    public static void handleFinishTimeOut(OnFinishHasError l, RequestDevice device, String error) { fail(l, error); }

    public static void handleFinishException(OnFinishHasError l, RequestDevice device, Exception e) { fail(l, e); }

    /**
     * Failures without a listener are only logged as warnings under the class name.
     */
    public static void handleTimeOut(RequestDevice device, String error) { Log.w("RequestDevice", error); }

    public static void handleException(RequestDevice device, Exception e) { Log.w("RequestDevice", e); }
}
