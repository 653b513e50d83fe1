/*
 * Handles only the failure outcomes of a device request, timeout and exception, forwarding each
 * with the held RequestDevice to its static handler; it does not implement Services.OnResponse.
 */
package app.server.listeners;

import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.server.apiV2.RequestDevice;

public final class RequestDeviceErrorListener implements Services.OnTimeOut,
        Services.OnException {

    public final RequestDevice device;

    public RequestDeviceErrorListener(RequestDevice device) {
        this.device = device;
    }

    @Override
    public void onTimeOut(String error) {
        RequestDevice.handleTimeOut(device, error);
    }

    @Override
    public void onException(Exception e) {
        RequestDevice.handleException(device, e);
    }
}
