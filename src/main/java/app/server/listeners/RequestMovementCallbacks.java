/*
 * Receives a movement request's response, timeout or exception and forwards it to a static
 * RequestMovement handler chosen by kind, along with the request object and the caller's
 * OnFinishHasError listener. Each callback checks kind against its own values, so the same kind
 * can pick a dedicated handler in one callback and the Other handler in another.
 */
package app.server.listeners;

import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.server.apiV2.RequestMovement;

import org.json.JSONObject;

public final class RequestMovementCallbacks implements Services.OnResponse, Services.OnTimeOut,
        Services.OnException{

    public final int kind;
    public final RequestMovement movement;
    public final Services.OnFinishHasError listener;

    /**
     * Both constructors store the same three values; only the parameter order differs.
     */
    public RequestMovementCallbacks(Services.OnFinishHasError listener,
                                    RequestMovement movement, int kind) {
        this.kind = kind;
        this.listener = listener;
        this.movement = movement;
    }

    public RequestMovementCallbacks(RequestMovement movement,
                                    Services.OnFinishHasError listener, int kind) {
        this.kind = kind;
        this.movement = movement;
        this.listener = listener;
    }

    @Override
    public void onException(Exception e) {
        // Exceptions use 2 for the first handler and 5 for the second; every other kind, 0
        // included, uses handleOtherException.
        switch (kind) {
            default:
            case 0:
                RequestMovement.handleOtherException(listener, movement, e);
                break;
            case 2:
                RequestMovement.handleFirstException(listener, movement, e);
                break;
            case 5:
                RequestMovement.handleSecondException(listener, movement, e);
                break;
        }
    }

    @Override
    public void onResponse(JSONObject response, boolean isError, String message) {
        // Responses use 0 and 3; kind 1 or 2, for example, reaches handleOtherResponse.
        switch (kind) {
            default:
                RequestMovement.handleOtherResponse(movement, listener, response, isError, message);
                break;
            case 3:
                RequestMovement.handleSecondResponse(movement, listener, response, isError, message);
                break;
            case 0:
                RequestMovement.handleFirstResponse(movement, listener, response, isError, message);
                break;
        }
    }

    @Override
    public void onTimeOut(String error) {
        // Timeouts use 1 and 4; 0 and any other unlisted value, such as 3, use handleOtherTimeOut.
        switch (kind) {
            default:
            case 0:
                RequestMovement.handleOtherTimeOut(listener, movement, error);
                break;
            case 1:
                RequestMovement.handleFirstTimeOut(listener, movement, error);
                break;
            case 4:
                RequestMovement.handleSecondTimeOut(listener, movement, error);
                break;
        }
    }
}
