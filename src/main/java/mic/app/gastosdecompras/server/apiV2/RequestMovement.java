/*
 * Sends movement changes to the app's server and makes the entity match the reply. Each public
 * method chooses a route and a body, then request stores the entity and sends it with three
 * RequestMovementCallbacks, one each for the reply, the timeout and the error. Every reply handler
 * goes through saved to RequestSync.saved with a lambda that copies the server's fields. Timeouts
 * and errors become Services.fail.
 */
package mic.app.gastosdecompras.server.apiV2;

import java.util.Map;

import org.json.JSONObject;

import app.server.listeners.RequestMovementCallbacks;
import mic.app.gastosdecompras.database.entity.EntityMovement;
import mic.app.gastosdecompras.json.Services;

/** Client of the movement routes: insert (kinds 0/1/2), update (3/4/5), delete (6/7/8). */
public class RequestMovement implements Services {

    final ServerDatabase server;
    /**
     * Holds the entity of the latest request; a second request before the first reply replaces it,
     * so one instance should serve one request at a time.
     */
    private EntityMovement movement;

    public RequestMovement(ServerDatabase server) { this.server = server; }

    /**
     * Insert and update both send the entity's own JSON and differ only in the flag passed to
     * json.
     */
    public void requestInsert(EntityMovement movement, OnFinishHasError l) { request("insert", movement, movement.json(false), l, 0); }

    public void requestUpdate(EntityMovement movement, OnFinishHasError l) { request("update", movement, movement.json(true), l, 3); }

    public void requestDelete(EntityMovement movement, OnFinishHasError l) {
        // A delete sends only the movement's key.
        request("delete", movement, new JSONObject(Map.of("pk_movement", movement.getPkMovement())), l, 6);
    }

    private void request(String route, EntityMovement movement, JSONObject body, OnFinishHasError l, int kind) {
        // The entity must be stored before send, because saved reads it when the reply arrives.
        this.movement = movement;
        // A delete uses base 6, so its kinds are 6 for the reply, 7 for the timeout and 8 for the
        // error.
        send(server.context, "movement/" + route, body, new RequestMovementCallbacks(this, l, kind),
                new RequestMovementCallbacks(this, l, kind + 1), new RequestMovementCallbacks(this, l, kind + 2));
    }

    /** The server's row: its key, date and deleted flag go into the entity, the local row follows. */
    private void saved(OnFinishHasError l, JSONObject reply, boolean isError, String message) {
        // The key is read before the lambda runs, so RequestSync.saved gets the key the entity had
        // when it was sent.
        RequestSync.saved(server, "movements", "pk_movement", movement.getPkMovement(), l, reply, isError, message, row -> {
            movement.setPkMovement(row.optInt("pk_movement")); movement.setServerDate(row.optString("server_date"));
            // Zeroing both local flags marks the entity as matching the server.
            movement.setDeleted(row.optInt("deleted")); movement.setLocalUpdate(0); movement.setLocalDeleted(0); });
    }

    /**
     * The three reply handlers are the same, so inserts, updates and deletes are saved the same
     * way.
     */
    public static void handleFirstResponse(RequestMovement r, OnFinishHasError l, JSONObject reply, boolean isError, String message) { r.saved(l, reply, isError, message); }

    public static void handleSecondResponse(RequestMovement r, OnFinishHasError l, JSONObject reply, boolean isError, String message) { r.saved(l, reply, isError, message); }

    public static void handleOtherResponse(RequestMovement r, OnFinishHasError l, JSONObject reply, boolean isError, String message) { r.saved(l, reply, isError, message); }

    /**
     * A timeout becomes a failure whose message is the error's text.
     */
    public static void handleFirstTimeOut(OnFinishHasError l, RequestMovement r, String error) { Services.fail(l, error); }

    public static void handleSecondTimeOut(OnFinishHasError l, RequestMovement r, String error) { Services.fail(l, error); }

    public static void handleOtherTimeOut(OnFinishHasError l, RequestMovement r, String error) { Services.fail(l, error); }

    /**
     * An exception becomes a failure whose message is the exception's message.
     */
    public static void handleFirstException(OnFinishHasError l, RequestMovement r, Exception e) { Services.fail(l, e); }

    public static void handleSecondException(OnFinishHasError l, RequestMovement r, Exception e) { Services.fail(l, e); }

    public static void handleOtherException(OnFinishHasError l, RequestMovement r, Exception e) { Services.fail(l, e); }
}
