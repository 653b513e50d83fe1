/*
 * Sends sub-user requests to the server and applies the replies locally. Each public method builds
 * a body map, and request sends it with three RequestSubUserCallbacks whose kinds run from a base
 * value upward. The login handler stores the returned sub-user through DatabaseRepeatProcess, and
 * the update handler writes the server's row into the local table. Every other handler only
 * reports, and every timeout or error becomes fail.
 */
package mic.app.gastosdecompras.server.apiV2;

import static mic.app.gastosdecompras.json.Services.data;
import static mic.app.gastosdecompras.json.Services.fail;
import static mic.app.gastosdecompras.json.Services.report;

import org.json.JSONObject;

import java.util.Map;

import app.server.listeners.RequestSubUserCallbacks;
import mic.app.gastosdecompras.database.DatabaseRepeatProcess;
import mic.app.gastosdecompras.database.Room;
import mic.app.gastosdecompras.database.entity.EntitySubUser;
import mic.app.gastosdecompras.json.Services;

/** The subuser/* routes: login (RequestSubUserCallbacks 0/1/2), change password (3/4/5), update (6/7/8). */
public class RequestSubUser implements Services {

    final ServerDatabase server;

    public RequestSubUser(ServerDatabase server) { this.server = server; }

    public void requestLogin(String email, String password, int type, OnFinishHasError l) {
        // Map.of throws NullPointerException for a null email or password, before anything is
        // sent.
        request("subuser/login", Map.of("email", email, "password", password, "type", type), l, 0);
    }

    public void requestChangePasswordLogin(String email, String password, OnFinishHasError l) {
        request("subuser/password", Map.of("email", email, "password", password), l, 3);
    }

    /** An empty password leaves it unchanged. */
    public void requestUpdate(int pkSubUser, String password, boolean enabled, OnFinishHasError l) {
        // The flag goes to the server as 1 or 0.
        int flag = enabled ? 1 : 0;
        // With "secret" the body carries the key, the flag and the password; with an empty
        // password it carries only the key and the flag.
        request("subuser/update", password.isEmpty() ? Map.of("pk_sub_user", pkSubUser, "enabled", flag)
                : Map.of("pk_sub_user", pkSubUser, "enabled", flag, "password", password), l, 6);
    }

    private void request(String route, Map<String, Object> body, OnFinishHasError l, int kind) {
        // Update uses base 6, so its kinds are 6 for the reply, 7 for the timeout and 8 for the
        // error.
        send(server.context, route, new JSONObject(body), new RequestSubUserCallbacks(l, this, kind),
                new RequestSubUserCallbacks(l, this, kind + 1), new RequestSubUserCallbacks(l, this, kind + 2));
    }

    /** Login: the sub-user found is stored as the one logged in; none is "not found". */
    public static void handleFirstResponse(RequestSubUser user, OnFinishHasError l, JSONObject json, boolean isError, String message) {
        // row is null when the reply's data is null or missing.
        JSONObject row = (JSONObject) data(json);
        // With no error flag but no row, the listener gets false for both success and error, along
        // with the server's message.
        if (isError || row == null) l.finished(false, isError, message);
        else { new DatabaseRepeatProcess(user.server.context).saveSubUser(row); l.finished(true, false, message); }
    }

    /**
     * Only reports the server's flag; no local data changes.
     */
    public static void handleSecondResponse(RequestSubUser user, OnFinishHasError l, JSONObject json, boolean isError, String message) { report(l, isError, message); }

    /** Update: the local copy takes the server's row. */
    public static void handleThirdResponse(RequestSubUser user, OnFinishHasError l, JSONObject json, boolean isError, String message) {
        // data must be a JSON object describing the sub-user; upsert replaces the local row with
        // the same key.
        if (!isError) Room.database(user.server.context).DaoSubUser().upsert(new EntitySubUser((JSONObject) data(json)));
        report(l, isError, message);
    }

    public static void handleFourthResponse(RequestSubUser user, OnFinishHasError l, JSONObject json, boolean isError, String message) { report(l, isError, message); }

    public static void handleOtherResponse(RequestSubUser user, OnFinishHasError l, JSONObject json, boolean isError, String message) { report(l, isError, message); }

    /**
     * Every timeout handler becomes a failure whose message is the error's text.
     */
    public static void handleFirstTimeOut(OnFinishHasError l, RequestSubUser user, String error) { fail(l, error); }

    public static void handleSecondTimeOut(OnFinishHasError l, RequestSubUser user, String error) { fail(l, error); }

    public static void handleThirdTimeOut(OnFinishHasError l, RequestSubUser user, String error) { fail(l, error); }

    public static void handleFourthTimeOut(OnFinishHasError l, RequestSubUser user, String error) { fail(l, error); }

    public static void handleOtherTimeOut(OnFinishHasError l, RequestSubUser user, String error) { fail(l, error); }

    /**
     * Every exception handler becomes a failure whose message is the exception's message.
     */
    public static void handleFirstException(OnFinishHasError l, RequestSubUser user, Exception e) { fail(l, e); }

    public static void handleSecondException(OnFinishHasError l, RequestSubUser user, Exception e) { fail(l, e); }

    public static void handleThirdException(OnFinishHasError l, RequestSubUser user, Exception e) { fail(l, e); }

    public static void handleFourthException(OnFinishHasError l, RequestSubUser user, Exception e) { fail(l, e); }

    public static void handleOtherException(OnFinishHasError l, RequestSubUser user, Exception e) { fail(l, e); }

    /**
     * Passes all three values to the listener unchanged.
     */
    public static void forwardFinished(OnFinishHasError l, boolean success, boolean error, String message) { l.finished(success, error, message); }
}
