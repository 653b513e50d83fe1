/*
 * Runs a two-phase sync of the current subscription's rows. requestSyncChanges first gives every
 * never-synced row a negative key. It then pushes waiting categories, then projects, then
 * movements, one row per server request. Each step's listener calls back into the static handlers
 * here with the shrinking arrays, and a table whose array is empty hands over to the next. Once
 * movements are empty, it sends sync/get and stores the reply's tables one after another, each
 * store's listener leading to the next handler. A step that fails ends the chain by finishing l
 * with that failure, and no later step runs.
 */
package mic.app.gastosdecompras.server.apiV2;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.server.listeners.DispatchFinishCallback;
import app.server.listeners.RequestFinishListener;
import app.server.listeners.RequestSyncBatchListener;
import app.server.listeners.RequestSyncCallbacks;
import app.server.listeners.RequestSyncFinishListener;
import app.server.listeners.RequestSyncPairListener;
import app.server.listeners.SyncFinishCallback;
import mic.app.gastosdecompras.database.DatabaseRepeatProcess;
import mic.app.gastosdecompras.database.Room;
import mic.app.gastosdecompras.database.entity.EntityCategory;
import mic.app.gastosdecompras.database.entity.EntityMovement;
import mic.app.gastosdecompras.database.entity.EntityProject;
import mic.app.gastosdecompras.json.Services;

/**
 * Sync with the server: push the account's waiting rows one at a time (categories, projects, movements),
 * then pull its rows in foreign-key order. Each step's listener carries what is still to go.
 */
public class RequestSync implements Services {

    /**
     * Maps each table name to its primary-key column, used to pick rows to rekey and to delete a
     * row by key. Map.of keeps no fixed iteration order, so nothing may depend on the order tables
     * are visited.
     */
    private static final Map<String, String> KEYS = Map.of("categories", "pk_category", "projects", "pk_project", "movements", "pk_movement");
    /**
     * The static handlers reach the Context and the route clients through s.server.
     */
    final ServerDatabase server;
    private final Room room;
    private final DatabaseRepeatProcess repeat;

    public RequestSync(ServerDatabase server) {
        this.server = server;
        room = Room.database(server.context);
        repeat = new DatabaseRepeatProcess(server.context);
    }

    /** Without an account (subscription 0) there is nothing to sync: not found. */
    public void requestSyncChanges(OnFinishHasError listener) {
        // Every outcome from here on, the early return included, goes through this wrapper with
        // kind 1.
        OnFinishHasError l = new RequestFinishListener(1, listener);
        // finished(false, false, null) means not a success, yet not an error either, with no
        // message.
        if (repeat.getSubscription() == 0) { l.finished(false, false, null); return; }
        // Keys are moved out of the way before any row is read for pushing, so the arrays built
        // next already carry the negative keys.
        for (String table : KEYS.keySet()) unkey(table, KEYS.get(table));
        // The chain is entered as if a previous step had succeeded: success true, error false, no
        // message.
        onFirstSyncFinished(this, waiting("categories"), l, waiting("projects"), waiting("movements"), true, false, null);
    }

    /** Rows never on the server take negative keys, which no server key can collide with while the push runs. */
    private void unkey(String table, String column) {
        // All keys are collected and the cursor closed before any rekey, so rows are not rewritten
        // under an open query that selects them.
        List<Integer> keys = new ArrayList<>();
        // Only positive keys of rows with no server_date qualify, so a second run leaves earlier
        // ones alone: 7 becomes -7 once, and -7 is not picked again.
        try (Cursor c = room.query("SELECT " + column + " FROM " + table + " WHERE server_date IS NULL AND " + column + " > 0", null)) {
            while (c.moveToNext()) keys.add(c.getInt(0));
        }
        for (int pk : keys) repeat.rekey(table, column, pk, -pk);
    }

    /** The account's waiting rows as pushed: json(true) plus server_date and local_delete. */
    private JSONArray waiting(String table) {
        JSONArray rows = new JSONArray();
        // Rows are filtered by the stored subscription; requestSyncChanges has already returned
        // when this is 0.
        int s = repeat.getSubscription();
        // A JSONException while building a row is rethrown unchecked, so it escapes to whoever
        // called waiting, requestSyncChanges included.
        try {
            // Any table name other than categories or projects falls through to movements.
            if (table.equals("categories")) for (EntityCategory e : room.DaoCategory().getWaiting(s))
                rows.put(e.json(true).put("server_date", e.getServerDate()).put("local_delete", e.getLocalDeleted()));
            else if (table.equals("projects")) for (EntityProject e : room.DaoProject().getWaiting(s))
                rows.put(e.json(true).put("server_date", e.getServerDate()).put("local_delete", e.getLocalDeleted()));
            else for (EntityMovement e : room.DaoMovement().getWaiting(s))
                rows.put(e.json(true).put("server_date", e.getServerDate()).put("local_delete", e.getLocalDeleted()));
        } catch (JSONException e) { throw new IllegalStateException(e); }
        return rows;
    }

    /** Takes the first row off rows: deleted (or, never on the server, dropped here), inserted or updated. */
    private void push(String table, JSONArray rows, OnFinishHasError next) {
        // remove shrinks the very array the next listener holds, so each call goes one row
        // further, and an empty array ends that table.
        JSONObject row = (JSONObject) rows.remove(0);
        // optInt gives 0 when local_delete is missing, so such a row counts as kept.
        boolean fresh = row.isNull("server_date"), delete = row.optInt("local_delete") == 1;
        // way indexes the insert, update and delete references passed to call. A deleted row is 2
        // whatever its server_date, a kept row with no server_date is 0, and any other row is 1.
        int way = delete ? 2 : fresh ? 0 : 1;
        if (fresh && delete) {
            // A row never sent and now deleted is removed locally by its key, and no request is
            // made.
            room.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM " + table + " WHERE " + KEYS.get(table) + " = ?", new Object[]{row.optInt(KEYS.get(table))});
            // next runs at once on the same call stack, so the chain moves to the next row without
            // waiting on the network.
            next.finished(true, false, null);
        } else if (table.equals("categories")) {
            RequestCategory r = server.category();
            call(way, new EntityCategory(row), next, r::requestInsert, r::requestUpdate, r::requestDelete);
        } else if (table.equals("projects")) {
            RequestProject r = server.project();
            call(way, new EntityProject(row), next, r::requestInsert, r::requestUpdate, r::requestDelete);
        } else {
            RequestMovement r = server.movement();
            call(way, new EntityMovement(row), next, r::requestInsert, r::requestUpdate, r::requestDelete);
        }
    }

    @SafeVarargs
    private static <E> void call(int way, E entity, OnFinishHasError next, BiConsumer<E, OnFinishHasError>... requests) {
        // Each call site must pass its references in the order insert, update, delete to match
        // way.
        requests[way].accept(entity, next);
    }

    /** Rows pulled: stored, then next hears the outcome. */
    private void store(String table, JSONArray rows, OnFinishHasError next, String message) {
        // A failing store reports the exception and stops, so next never hears a success for that
        // table.
        try { repeat.store(table, rows); } catch (RuntimeException e) { Services.fail(next, e); return; }
        // The sync/get reply's message is handed along at every stored table.
        next.finished(true, false, message);
    }

    /** A pushed row's reply: copy puts the server's row into the entity, the local row takes the server's key. */
    static void saved(ServerDatabase server, String table, String column, int pk, OnFinishHasError l, JSONObject reply,
                      boolean isError, String message, Consumer<JSONObject> copy) {
        // On an error neither the entity nor the local row is changed.
        if (isError) { Services.fail(l, message); return; }
        JSONObject row = (JSONObject) Services.data(reply);
        // copy fills the entity first, then the local row is rewritten; l hears success only after
        // both.
        copy.accept(row);
        new DatabaseRepeatProcess(server.context).saved(table, column, pk, row);
        l.finished(true, false, message);
    }

    public static void forwardFinished(OnFinishHasError l, boolean success, boolean error, String message) { l.finished(success, error, message); }

    // the push

    public static void onFirstSyncFinished(RequestSync s, JSONArray categories, OnFinishHasError l, JSONArray projects, JSONArray movements,
                                           boolean success, boolean error, String message) {
        // A failed previous push ends the whole sync here with its error and message.
        if (!success) l.finished(false, error, message);
        else if (categories.length() > 0) s.push("categories", categories, new SyncFinishCallback(s, categories, l, projects, movements, 0));
        else handleFirstPairFinished(s, projects, l, movements, true, false, message);
    }

    /** When the projects are done, the movements are read again: their categories and projects took the server's keys. */
    public static void handleFirstPairFinished(RequestSync s, JSONArray projects, OnFinishHasError l, JSONArray movements,
                                               boolean success, boolean error, String message) {
        // Same pattern as categories: a failure ends the sync, a non-empty array pushes its first
        // row, an empty one moves on.
        if (!success) l.finished(false, error, message);
        else if (projects.length() > 0) s.push("projects", projects, new RequestSyncPairListener(s, projects, l, movements, 0));
        else handleFirstArrayFinished(s, s.waiting("movements"), l, true, false, message);
    }

    /**
     * Only after every push has succeeded and movements is empty does sync/get go out. Its three
     * listener objects carry indexes 0, 2 and 3.
     */
    public static void handleFirstArrayFinished(RequestSync s, JSONArray movements, OnFinishHasError l, boolean success, boolean error, String message) {
        if (!success) l.finished(false, error, message);
        else if (movements.length() > 0) s.push("movements", movements, new RequestSyncBatchListener(s, movements, l, 0));
        else s.send(s.server.context, "sync/get", new JSONObject(Map.of("fk_subscription", s.repeat.getSubscription())),
                new RequestSyncCallbacks(s, l, 0), new RequestSyncCallbacks(s, l, 2), new RequestSyncCallbacks(s, l, 3));
    }

    // the pull: projects, subscription, users, sub-users, categories, movements

    public static void handleFirstResponse(RequestSync s, OnFinishHasError l, JSONObject reply, boolean isError, String message) {
        // An erroring sync/get reply stops the pull before any table is stored.
        if (isError) { Services.fail(l, message); return; }
        JSONObject d = (JSONObject) Services.data(reply);
        // Projects are stored first. The rest of the reply rides in the listener for the later
        // steps, in that listener's own argument order.
        s.store("projects", d.optJSONArray("projects"), new RequestSyncFinishListener(s, d.optJSONObject("subscription"), l,
                d.optJSONArray("sub_users"), d.optJSONArray("users"), d.optJSONArray("categories"), d.optJSONArray("movements")), message);
    }

    /**
     * The single subscription object is wrapped in a one-element array because store takes arrays.
     */
    public static void handleOtherObjectFinished(RequestSync s, JSONArray subUsers, OnFinishHasError l, JSONObject subscription, JSONArray users,
                                                 JSONArray categories, JSONArray movements, boolean success, boolean error, String message) {
        if (!success) l.finished(false, error, message);
        else s.store("subscriptions", new JSONArray().put(subscription), new DispatchFinishCallback(s, users, l, subUsers, movements, categories), message);
    }

    public static void onArraysSyncFinished(RequestSync s, JSONArray users, OnFinishHasError l, JSONArray subUsers, JSONArray movements,
                                            JSONArray categories, boolean success, boolean error, String message) {
        // Each listener's constructor arguments mirror the parameters of the handler it leads to:
        // DispatchFinishCallback(s, users, l, subUsers, movements, categories) matches this
        // method's order after s. Change the two together.
        if (!success) l.finished(false, error, message);
        else s.store("users", users, new SyncFinishCallback(s, subUsers, l, categories, movements, 1), message);
    }

    public static void onSecondSyncFinished(RequestSync s, JSONArray subUsers, OnFinishHasError l, JSONArray categories, JSONArray movements,
                                            boolean success, boolean error, String message) {
        // Sub-users are stored after users and before categories.
        if (!success) l.finished(false, error, message);
        else s.store("sub_users", subUsers, new RequestSyncPairListener(s, categories, l, movements, 1), message);
    }

    public static void handleOtherPairFinished(RequestSync s, JSONArray categories, OnFinishHasError l, JSONArray movements,
                                               boolean success, boolean error, String message) {
        // Categories are stored before movements, the last table of the pull.
        if (!success) l.finished(false, error, message);
        else s.store("categories", categories, new RequestSyncBatchListener(s, movements, l, 1), message);
    }

    public static void handleOtherArrayFinished(RequestSync s, JSONArray movements, OnFinishHasError l, boolean success, boolean error, String message) {
        // After the movements, the listener of the same kind, index 0, that sync/get was given
        // receives the outcome.
        if (!success) l.finished(false, error, message);
        else s.store("movements", movements, new RequestSyncCallbacks(s, l, 0), message);
    }

    /**
     * A sync/get timeout or exception ends the sync as a failure; nothing is stored.
     */
    public static void handleFirstTimeOut(OnFinishHasError l, RequestSync s, String error) { Services.fail(l, error); }

    public static void handleFirstException(OnFinishHasError l, RequestSync s, Exception e) { Services.fail(l, e); }

    /**
     * Passes the last outcome straight to l, the kind-1 wrapper made in requestSyncChanges.
     */
    public static void handleFinished(RequestSync s, OnFinishHasError l, boolean success, boolean error, String message) { l.finished(success, error, message); }

    // handlers no flow reaches: the plain bodies

    public static void handleOtherResponse(RequestSync s, OnFinishHasError l, JSONObject reply, boolean isError, String message) { Services.report(l, isError, message); }

    public static void handleOtherTimeOut(OnFinishHasError l, RequestSync s, String error) { Services.fail(l, error); }

    public static void handleOtherException(OnFinishHasError l, RequestSync s, Exception e) { Services.fail(l, e); }

    public static void handleFirstObjectFinished(RequestSync s, JSONArray a, OnFinishHasError l, JSONObject o, JSONArray b, JSONArray c, JSONArray d,
                                                 boolean success, boolean error, String message) { l.finished(success, error, message); }

    public static void onObjectSyncFinished(RequestSync s, JSONObject o, OnFinishHasError l, JSONArray a, JSONArray b, JSONArray c,
                                            boolean success, boolean error, String message) { l.finished(success, error, message); }
}
