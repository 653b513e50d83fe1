/*
 * Forwards a device request's response, timeout and exception to three static RequestDevice
 * handlers, passing the device object and the caller's OnFinishHasError listener with each; there
 * is no kind, so every instance routes the same way.
 */
package app.server.listeners;

import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.server.apiV2.RequestDevice;

import org.json.JSONObject;

public final class RequestDeviceCallbacks implements Services.OnResponse, Services.OnTimeOut,
        Services.OnException {

    public final Services.OnFinishHasError listener;
    public final RequestDevice device;

    /**
     * The two constructors are equivalent; only the parameter order differs.
     */
    public RequestDeviceCallbacks(Services.OnFinishHasError listener, RequestDevice device) {
        this.listener = listener;
        this.device = device;
    }

    public RequestDeviceCallbacks(RequestDevice device, Services.OnFinishHasError listener) {
        this.device = device;
        this.listener = listener;
    }

    @Override
    public void onResponse(JSONObject response, boolean isError, String message) {
        // The response handler takes the device first, while the timeout and exception handlers
        // take the listener first.
        RequestDevice.handleFinishResponse(device, listener, response, isError, message);
    }

    @Override
    public void onTimeOut(String error) {
        RequestDevice.handleFinishTimeOut(listener, device, error);
    }

    @Override
    public void onException(Exception e) {
        RequestDevice.handleFinishException(listener, device, e);
    }
}
