/*
 * Sends project changes to the app's server and makes the entity match the reply. Each public
 * method chooses a route and a body, then request stores the entity and sends it with three
 * RequestProjectCallbacks, one each for the reply, the timeout and the error. Every reply handler
 * goes through saved to RequestSync.saved with a lambda that copies the server's fields. Timeouts
 * and errors become Services.fail.
 */
package mic.app.gastosdecompras.server.apiV2;

import java.util.Map;

import org.json.JSONObject;

import app.server.listeners.RequestProjectCallbacks;
import mic.app.gastosdecompras.database.entity.EntityProject;
import mic.app.gastosdecompras.json.Services;

/** Client of the project routes: insert (kinds 0/1/2), update (3/4/5), delete (6/7/8). */
public class RequestProject implements Services {

    final ServerDatabase server;
    /**
     * Holds the entity of the latest request; a second request before the first reply replaces it,
     * so one instance should serve one request at a time.
     */
    private EntityProject project;

    public RequestProject(ServerDatabase server) { this.server = server; }

    /**
     * Insert and update both send the entity's own JSON and differ only in the flag passed to
     * json.
     */
    public void requestInsert(EntityProject project, OnFinishHasError l) { request("insert", project, project.json(false), l, 0); }

    public void requestUpdate(EntityProject project, OnFinishHasError l) { request("update", project, project.json(true), l, 3); }

    public void requestDelete(EntityProject project, OnFinishHasError l) {
        // A delete sends only the project's key.
        request("delete", project, new JSONObject(Map.of("pk_project", project.getPkProject())), l, 6);
    }

    private void request(String route, EntityProject project, JSONObject body, OnFinishHasError l, int kind) {
        // The entity must be stored before send, because saved reads it when the reply arrives.
        this.project = project;
        // An insert uses base 0, so its kinds are 0 for the reply, 1 for the timeout and 2 for the
        // error.
        send(server.context, "project/" + route, body, new RequestProjectCallbacks(this, l, kind),
                new RequestProjectCallbacks(this, l, kind + 1), new RequestProjectCallbacks(this, l, kind + 2));
    }

    /** The server's row: its key, date and deleted flag go into the entity, the local row follows. */
    private void saved(OnFinishHasError l, JSONObject reply, boolean isError, String message) {
        // The key is read before the lambda runs, so RequestSync.saved gets the key the entity had
        // when it was sent.
        RequestSync.saved(server, "projects", "pk_project", project.getPkProject(), l, reply, isError, message, row -> {
            project.setPkProject(row.optInt("pk_project")); project.setServerDate(row.optString("server_date"));
            // Zeroing both local flags marks the entity as matching the server.
            project.setDeleted(row.optInt("deleted")); project.setLocalUpdate(0); project.setLocalDeleted(0); });
    }

    /**
     * The three reply handlers are the same, so every route is saved the same way.
     */
    public static void handleFirstResponse(RequestProject r, OnFinishHasError l, JSONObject reply, boolean isError, String message) { r.saved(l, reply, isError, message); }

    public static void handleSecondResponse(RequestProject r, OnFinishHasError l, JSONObject reply, boolean isError, String message) { r.saved(l, reply, isError, message); }

    public static void handleOtherResponse(RequestProject r, OnFinishHasError l, JSONObject reply, boolean isError, String message) { r.saved(l, reply, isError, message); }

    /**
     * A timeout becomes a failure whose message is the error's text.
     */
    public static void handleFirstTimeOut(OnFinishHasError l, RequestProject r, String error) { Services.fail(l, error); }

    public static void handleSecondTimeOut(OnFinishHasError l, RequestProject r, String error) { Services.fail(l, error); }

    public static void handleOtherTimeOut(OnFinishHasError l, RequestProject r, String error) { Services.fail(l, error); }

    /**
     * An exception becomes a failure whose message is the exception's message.
     */
    public static void handleFirstException(OnFinishHasError l, RequestProject r, Exception e) { Services.fail(l, e); }

    public static void handleSecondException(OnFinishHasError l, RequestProject r, Exception e) { Services.fail(l, e); }

    public static void handleOtherException(OnFinishHasError l, RequestProject r, Exception e) { Services.fail(l, e); }
}
