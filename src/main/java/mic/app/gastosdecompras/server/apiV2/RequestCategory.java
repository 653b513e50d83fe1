/*
 * Sends category changes to the app's server and makes the entity match the reply. Each public
 * method chooses a route and a body, then request stores the entity and sends it with three
 * RequestCategoryCallbacks, one each for the reply, the timeout and the error. Every reply handler
 * goes through saved to RequestSync.saved with a lambda that copies the server's fields. Timeouts
 * and errors become Services.fail.
 */
package mic.app.gastosdecompras.server.apiV2;

import java.util.Map;

import org.json.JSONObject;

import app.server.listeners.RequestCategoryCallbacks;
import mic.app.gastosdecompras.database.entity.EntityCategory;
import mic.app.gastosdecompras.json.Services;

/** Client of the category routes: insert (kinds 0/1/2), update (3/4/5), delete (6/7/8). */
public class RequestCategory implements Services {

    final ServerDatabase server;
    /**
     * Holds the entity of the latest request; a second request before the first reply replaces it,
     * so one instance should serve one request at a time.
     */
    private EntityCategory category;

    public RequestCategory(ServerDatabase server) { this.server = server; }

    /**
     * Insert and update both send the entity's own JSON and differ only in the flag passed to
     * json.
     */
    public void requestInsert(EntityCategory category, OnFinishHasError l) { request("insert", category, category.json(false), l, 0); }

    public void requestUpdate(EntityCategory category, OnFinishHasError l) { request("update", category, category.json(true), l, 3); }

    public void requestDelete(EntityCategory category, OnFinishHasError l) {
        // A delete sends only the category's key.
        request("delete", category, new JSONObject(Map.of("pk_category", category.getPkCategory())), l, 6);
    }

    private void request(String route, EntityCategory category, JSONObject body, OnFinishHasError l, int kind) {
        // The entity must be stored before send, because saved reads it when the reply arrives.
        this.category = category;
        // The kinds run from the base value upward, so an update uses 3 for the reply, 4 for the
        // timeout and 5 for the error.
        send(server.context, "category/" + route, body, new RequestCategoryCallbacks(this, l, kind),
                new RequestCategoryCallbacks(this, l, kind + 1), new RequestCategoryCallbacks(this, l, kind + 2));
    }

    /** The server's row: its key, date and deleted flag go into the entity, the local row follows. */
    private void saved(OnFinishHasError l, JSONObject reply, boolean isError, String message) {
        // The key is read before the lambda runs, so RequestSync.saved gets the key the entity had
        // when it was sent.
        RequestSync.saved(server, "categories", "pk_category", category.getPkCategory(), l, reply, isError, message, row -> {
            category.setPkCategory(row.optInt("pk_category")); category.setServerDate(row.optString("server_date"));
            // Zeroing both local flags marks the entity as matching the server.
            category.setDeleted(row.optInt("deleted")); category.setLocalUpdate(0); category.setLocalDeleted(0); });
    }

    /**
     * All three reply handlers are the same, so the route does not change how a reply is handled.
     */
    public static void handleFirstResponse(RequestCategory r, OnFinishHasError l, JSONObject reply, boolean isError, String message) { r.saved(l, reply, isError, message); }

    public static void handleSecondResponse(RequestCategory r, OnFinishHasError l, JSONObject reply, boolean isError, String message) { r.saved(l, reply, isError, message); }

    public static void handleOtherResponse(RequestCategory r, OnFinishHasError l, JSONObject reply, boolean isError, String message) { r.saved(l, reply, isError, message); }

    /**
     * A timeout becomes a failure whose message is the error's text.
     */
    public static void handleFirstTimeOut(OnFinishHasError l, RequestCategory r, String error) { Services.fail(l, error); }

    public static void handleSecondTimeOut(OnFinishHasError l, RequestCategory r, String error) { Services.fail(l, error); }

    public static void handleOtherTimeOut(OnFinishHasError l, RequestCategory r, String error) { Services.fail(l, error); }

    /**
     * An exception becomes a failure whose message is the exception's message.
     */
    public static void handleFirstException(OnFinishHasError l, RequestCategory r, Exception e) { Services.fail(l, e); }

    public static void handleSecondException(OnFinishHasError l, RequestCategory r, Exception e) { Services.fail(l, e); }

    public static void handleOtherException(OnFinishHasError l, RequestCategory r, Exception e) { Services.fail(l, e); }
}
