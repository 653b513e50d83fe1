/*
 * Acts as the success and error listener of a Volley JSON request, sending each outcome with the
 * server and the OnFinished callback to a static BackupsServer handler chosen by kind.
 */
package app.backup;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import mic.app.gastosdecompras.json.BackupsServer;
import mic.app.gastosdecompras.json.Services;

import org.json.JSONObject;

public final class BackupResponseListener implements Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * Final and set once, so an instance keeps the same routing for both callbacks.
     */
    public final int kind;
    public final BackupsServer server;
    public final Services.OnFinished finished;

    public BackupResponseListener(BackupsServer server,
                                  Services.OnFinished finished, int kind) {
        this.kind = kind;
        this.server = server;
        this.finished = finished;
    }

    @Override
    public void onResponse(JSONObject response) {
        // Kind 1 and unknown kinds use the second handler.
        switch (kind) {
            case 0:
                BackupsServer.handleFirstResponse(server, finished, response);
                break;
            default:
            case 1:
                BackupsServer.handleSecondResponse(server, finished, response);
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Unlike onResponse, unknown kinds fall to the first handler here: kind 2 reaches
        // handleSecondResponse on success but handleFirstError on failure.
        switch (kind) {
            default:
            case 0:
                BackupsServer.handleFirstError(server, finished, error);
                break;
            case 1:
                BackupsServer.handleSecondError(server, finished, error);
                break;
        }
    }
}
