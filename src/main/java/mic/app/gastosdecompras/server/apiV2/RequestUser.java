/*
 * Client for the user routes. Login, password change and registration share request, which
 * remembers the body on this instance before sending. The login reply handler needs that body to
 * retry the same email, password and type as a sub-user when no owner row comes back. A found or
 * registered owner's subscription is fetched next, with UserFinishCallback carrying the owner row
 * on, and the owner step saves that row before reading the account's preferences. The code route
 * uses one PasswordCallback for every outcome and reports through a four-argument listener whose
 * last value says whether the email belongs to an owner.
 */
package mic.app.gastosdecompras.server.apiV2;

import static mic.app.gastosdecompras.json.Services.data;
import static mic.app.gastosdecompras.json.Services.fail;
import static mic.app.gastosdecompras.json.Services.report;

import org.json.JSONObject;

import java.util.Map;

import app.server.listeners.PasswordCallback;
import app.server.listeners.RequestFinishListener;
import app.server.listeners.SubUserFinishCallback;
import app.server.listeners.UserCallback;
import app.server.listeners.UserFinishCallback;
import mic.app.gastosdecompras.database.DatabaseRepeatProcess;
import mic.app.gastosdecompras.json.Services;

/** The user/* routes: login (UserCallback 0/2/3), change password (1/5/6), register (4/8/9), code (PasswordCallback). */
public class RequestUser implements Services {

    final ServerDatabase server;
    /**
     * Holds the body of the last request this instance sent. onFirstResponse reads it, so it must
     * still hold the login body when the login reply arrives.
     */
    private JSONObject body;

    public RequestUser(ServerDatabase server) { this.server = server; }

    public void requestLogin(String email, String password, int type, OnFinishHasError l) {
        // Map.of refuses null values, so a null email or password throws NullPointerException
        // here, before anything is sent.
        request("user/login", new JSONObject(Map.of("email", email, "password", password, "type", type)), l, 0, 2, 3);
    }

    public void requestChangePasswordLogin(String email, String password, OnFinishHasError l) {
        request("user/password", new JSONObject(Map.of("email", email, "password", password)), l, 1, 5, 6);
    }

    public void requestRegister(String email, String password, String name, OnFinishHasError l) {
        request("user/register", new JSONObject(Map.of("email", email, "password", password, "name", name)), l, 4, 8, 9);
    }

    public void requestSendCode(String email, String code, boolean resend, OnFinishHasErrorSendEmailPassword l) {
        PasswordCallback callback = new PasswordCallback(l, this);
        // One PasswordCallback fills all three listener places of send; only email and code go
        // into the body.
        send(server.context, "user/code", new JSONObject(Map.of("email", email, "code", code)), callback, callback, callback);
    }

    private void request(String route, JSONObject body, OnFinishHasError l, int response, int timeOut, int exception) {
        // Stored before send, so the reply handler finds it even when the reply comes back at
        // once.
        this.body = body;
        // The three indexes go to send's three listener places in the order given. Each route uses
        // its own triple, so the index alone tells the handlers apart.
        send(server.context, route, body, new UserCallback(l, this, response), new UserCallback(l, this, timeOut), new UserCallback(l, this, exception));
    }

    /** Login: an owner's row reads its subscription, no owner tries the sub-users. */
    public static void onFirstResponse(OnFinishHasError l, RequestUser user, JSONObject response, boolean isError, String message) {
        JSONObject row = (JSONObject) data(response), b = user.body;
        // A good reply with no data row means the email is no owner, so the same credentials from
        // the stored body are tried as a sub-user.
        if (isError) fail(l, message);
        else if (row != null) user.server.subscription().requestGet(row.optInt("pk_user"), new UserFinishCallback(user, row, l, 0));
        else user.server.subUser().requestLogin(b.optString("email"), b.optString("password"), b.optInt("type"),
                new SubUserFinishCallback(user, b, b.optInt("type"), l, 0));
    }

    public static void onSecondResponse(OnFinishHasError l, RequestUser user, JSONObject response, boolean isError, String message) { report(l, isError, message); }

    /** Register: the new owner's subscription comes as the raw reply. */
    public static void onThirdResponse(OnFinishHasError l, RequestUser user, JSONObject response, boolean isError, String message) {
        JSONObject row = (JSONObject) data(response);
        if (isError) fail(l, message);
        else user.server.subscription().requestGet(row.optInt("pk_user"), (JSONObject reply, boolean error, String text) -> {
            // The subscription is saved only on a good reply, and before report, so the later
            // owner step finds it stored.
            if (!error) new DatabaseRepeatProcess(user.server.context).saveSubscription((JSONObject) data(reply));
            // report turns the raw outcome into a call on UserFinishCallback with index 1, which
            // carries the registered owner's row.
            report(new UserFinishCallback(user, row, l, 1), error, text);
        });
    }

    public static void onFourthResponse(OnFinishHasError l, RequestUser user, JSONObject response, boolean isError, String message) { report(l, isError, message); }

    public static void onFifthResponse(OnFinishHasError l, RequestUser user, JSONObject response, boolean isError, String message) { report(l, isError, message); }

    public static void onSixthResponse(OnFinishHasError l, RequestUser user, JSONObject response, boolean isError, String message) { report(l, isError, message); }

    public static void onSeventhResponse(OnFinishHasError l, RequestUser user, JSONObject response, boolean isError, String message) { report(l, isError, message); }

    public static void onEighthResponse(OnFinishHasError l, RequestUser user, JSONObject response, boolean isError, String message) { report(l, isError, message); }

    public static void onNinthResponse(OnFinishHasError l, RequestUser user, JSONObject response, boolean isError, String message) { report(l, isError, message); }

    /**
     * Every timeout and exception handler of the user routes ends the request as a failure with
     * the given text or exception; none touches the database.
     */
    public static void onFirstTimeOut(OnFinishHasError l, RequestUser user, String error) { fail(l, error); }

    public static void onSecondTimeOut(OnFinishHasError l, RequestUser user, String error) { fail(l, error); }

    public static void onThirdTimeOut(OnFinishHasError l, RequestUser user, String error) { fail(l, error); }

    public static void onFourthTimeOut(OnFinishHasError l, RequestUser user, String error) { fail(l, error); }

    public static void onFifthTimeOut(OnFinishHasError l, RequestUser user, String error) { fail(l, error); }

    public static void onSixthTimeOut(OnFinishHasError l, RequestUser user, String error) { fail(l, error); }

    public static void onSeventhTimeOut(OnFinishHasError l, RequestUser user, String error) { fail(l, error); }

    public static void onEighthTimeOut(OnFinishHasError l, RequestUser user, String error) { fail(l, error); }

    public static void onNinthTimeOut(OnFinishHasError l, RequestUser user, String error) { fail(l, error); }

    public static void onFirstException(OnFinishHasError l, RequestUser user, Exception e) { fail(l, e); }

    public static void onSecondException(OnFinishHasError l, RequestUser user, Exception e) { fail(l, e); }

    public static void onThirdException(OnFinishHasError l, RequestUser user, Exception e) { fail(l, e); }

    public static void onFourthException(OnFinishHasError l, RequestUser user, Exception e) { fail(l, e); }

    public static void onFifthException(OnFinishHasError l, RequestUser user, Exception e) { fail(l, e); }

    public static void onSixthException(OnFinishHasError l, RequestUser user, Exception e) { fail(l, e); }

    public static void onSeventhException(OnFinishHasError l, RequestUser user, Exception e) { fail(l, e); }

    public static void onEighthException(OnFinishHasError l, RequestUser user, Exception e) { fail(l, e); }

    public static void onNinthException(OnFinishHasError l, RequestUser user, Exception e) { fail(l, e); }

    /** An owner found (login) or registered: stored as the one logged in, then the account's preferences are read. */
    public static void onFirstUserFinished(RequestUser user, JSONObject row, OnFinishHasError l, boolean success, boolean error, String message) { owner(user, row, l, success, error, message, 2); }

    /**
     * Differs from onFirstUserFinished only in the kind handed to RequestFinishListener: 3 instead
     * of 2.
     */
    public static void onSecondUserFinished(RequestUser user, JSONObject row, OnFinishHasError l, boolean success, boolean error, String message) { owner(user, row, l, success, error, message, 3); }

    /**
     * Passes the outcome straight through, without saving the row or reading preferences.
     */
    public static void onThirdUserFinished(RequestUser user, JSONObject row, OnFinishHasError l, boolean success, boolean error, String message) { l.finished(success, error, message); }

    public static void onFourthUserFinished(RequestUser user, JSONObject row, OnFinishHasError l, boolean success, boolean error, String message) { l.finished(success, error, message); }

    private static void owner(RequestUser user, JSONObject row, OnFinishHasError l, boolean success, boolean error, String message, int kind) {
        // A failed subscription read stops here, so the owner is not saved and preferences are not
        // requested.
        if (!success) { l.finished(false, error, message); return; }
        // The owner row is saved first. l hears nothing until the preference request ends through
        // the RequestFinishListener.
        new DatabaseRepeatProcess(user.server.context).saveOwner(row);
        user.server.preference().requestGet(new RequestFinishListener(kind, l));
    }

    /** A sub-user logged in: the account's preferences are read. */
    public static void onFirstSubUserFinished(RequestUser user, JSONObject body, int type, OnFinishHasError l, boolean success, boolean error, String message) {
        // Kind 0 goes with the sub-user path, against 2 and 3 for owners, and no owner row is
        // saved here.
        if (success) user.server.preference().requestGet(new RequestFinishListener(0, l));
        else l.finished(false, error, message);
    }

    public static void onSecondSubUserFinished(RequestUser user, JSONObject body, int type, OnFinishHasError l, boolean success, boolean error, String message) { l.finished(success, error, message); }

    /**
     * These forwarders pass the outcome to l unchanged.
     */
    public static void forwardFirstFinished(OnFinishHasError l, boolean success, boolean error, String message) { l.finished(success, error, message); }

    public static void forwardSecondFinished(OnFinishHasError l, boolean success, boolean error, String message) { l.finished(success, error, message); }

    public static void forwardThirdFinished(OnFinishHasError l, boolean success, boolean error, String message) { l.finished(success, error, message); }

    public static void forwardOtherFinished(OnFinishHasError l, boolean success, boolean error, String message) { l.finished(success, error, message); }

    public static void onSendPasswordResponse(RequestUser user, OnFinishHasErrorSendEmailPassword l, JSONObject response, boolean isError, String message) {
        // The owner flag is read only from a good reply; an error reply's data is never touched.
        // Data {"owner":true} without error gives finished(true, false, message, true).
        l.finished(!isError, isError, message, !isError && ((JSONObject) data(response)).optBoolean("owner"));
    }

    /**
     * A timeout or exception is a failure with no owner flag, and String.valueOf turns a null
     * exception message into "null".
     */
    public static void onSendPasswordTimeOut(OnFinishHasErrorSendEmailPassword l, RequestUser user, String error) { l.finished(false, true, error, false); }

    public static void onSendPasswordException(OnFinishHasErrorSendEmailPassword l, RequestUser user, Exception e) { l.finished(false, true, String.valueOf(e.getMessage()), false); }
}
