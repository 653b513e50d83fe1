/*
 * Acts as both the success and the error listener of a Volley request that returns a JSON object,
 * forwarding each outcome with the server and the OnFinishedList callback to matching static
 * BackupsServer handlers.
 */
package app.backup;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import mic.app.gastosdecompras.json.BackupsServer;

import org.json.JSONObject;

public final class BackupListResponseListener implements Response.Listener<JSONObject>, Response.ErrorListener {

    public final BackupsServer server;
    public final BackupsServer.OnFinishedList list;

    /**
     * Both references are passed unchanged to every handler call.
     */
    public BackupListResponseListener(BackupsServer server,
                                  BackupsServer.OnFinishedList list) {
        this.server = server;
        this.list = list;
    }

    @Override
    public void onResponse(JSONObject response) {
        BackupsServer.handleListResponse(server, list, response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        BackupsServer.handleListError(server, list, error);
    }
}
