/*
 * Receives a project request's response, timeout or exception and forwards it to a static
 * RequestProject handler chosen by kind, along with the request object and the caller's
 * OnFinishHasError listener. Each callback checks kind against its own values, so the same kind
 * can pick a dedicated handler in one callback and the Other handler in another.
 */
package app.server.listeners;

import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.server.apiV2.RequestProject;

import org.json.JSONObject;

public final class RequestProjectCallbacks implements Services.OnResponse, Services.OnTimeOut,
        Services.OnException {

    public final int kind;
    public final RequestProject project;
    public final Services.OnFinishHasError listener;

    /**
     * Both constructors store the same three values; only the parameter order differs.
     */
    public RequestProjectCallbacks(Services.OnFinishHasError listener,
                                   RequestProject project, int kind) {
        this.kind = kind;
        this.listener = listener;
        this.project = project;
    }

    public RequestProjectCallbacks(RequestProject project,
                                   Services.OnFinishHasError listener, int kind) {
        this.kind = kind;
        this.project = project;
        this.listener = listener;
    }

    @Override
    public void onException(Exception e) {
        // Exceptions use 2 for the first handler and 5 for the second; every other kind, 0
        // included, uses handleOtherException.
        switch (kind) {
            default:
            case 0:
                RequestProject.handleOtherException(listener, project, e);
                break;
            case 2:
                RequestProject.handleFirstException(listener, project, e);
                break;
            case 5:
                RequestProject.handleSecondException(listener, project, e);
                break;
        }
    }

    @Override
    public void onResponse(JSONObject response, boolean isError, String message) {
        // Responses use 0 and 3; kind 1 or 2, for example, reaches handleOtherResponse.
        switch (kind) {
            default:
                RequestProject.handleOtherResponse(project, listener, response, isError, message);
                break;
            case 3:
                RequestProject.handleSecondResponse(project, listener, response, isError, message);
                break;
            case 0:
                RequestProject.handleFirstResponse(project, listener, response, isError, message);
                break;
        }
    }

    @Override
    public void onTimeOut(String error) {
        // Timeouts use 1 and 4; 0 and any other unlisted value, such as 3, use handleOtherTimeOut.
        switch (kind) {
            default:
            case 0:
                RequestProject.handleOtherTimeOut(listener, project, error);
                break;
            case 1:
                RequestProject.handleFirstTimeOut(listener, project, error);
                break;
            case 4:
                RequestProject.handleSecondTimeOut(listener, project, error);
                break;
        }
    }
}
