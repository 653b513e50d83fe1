/*
 * Copies the current subscription's rows of three local tables to the app's server and brings them
 * back. backup reads each table through rows and posts them as one JSON object. getList fetches
 * the stored backups, chooseRestore shows them by date, and restore asks the server for one. A
 * successful restore reply is written over the local rows by replace inside one transaction. Every
 * request goes through send on the shared Volley queue; BackupResponseListener is given kind 0 for
 * backup and 1 for restore.
 */
package mic.app.gastosdecompras.json;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.backup.BackupListResponseListener;
import app.backup.BackupResponseListener;
import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.database.DatabaseRepeatProcess;
import mic.app.gastosdecompras.database.Room;

/** Backups of the account's categories, projects and movements on the app's server: back up, list, restore. */
public class BackupsServer {

    /**
     * On failure, backups may be null and message holds the server's message or the Volley error
     * text.
     */
    public interface OnFinishedList { void onFinishedList(boolean success, JSONArray backups, String message); }

    /**
     * Each table must have an fk_subscription column, because both rows and replace filter on it;
     * replace also processes the tables in this order.
     */
    private static final String[] TABLES = {"categories", "projects", "movements"};
    final Context context;
    private final Room room;

    public BackupsServer(Context context) {
        this.context = context;
        room = Room.database(context);
    }

    /**
     * The subscription is read again on every call, so a change takes effect with the next
     * request.
     */
    private int subscription() { return new DatabaseRepeatProcess(context).getSubscription(); }

    /**
     * One object must serve as both the success and the error listener, because it is passed
     * twice.
     */
    @SuppressWarnings("unchecked")
    private <T extends Response.Listener<JSONObject> & Response.ErrorListener> void send(String route, Map<String, Object> body, T l) {
        // JsonObjectRequest sends a POST when the body is non-null, which is always the case here.
        Services.Queue.get(context).add(new JsonObjectRequest(Services.url(context) + route, new JSONObject(body), l, l));
    }

    public void backup(Services.OnFinished l) {
        Map<String, Object> backup = new HashMap<>();
        // The backup maps each table name to a JSON array of that table's rows.
        for (String table : TABLES) backup.put(table, rows(table));
        send("backup/insert", Map.of("fk_subscription", subscription(), "backup", new JSONObject(backup)), new BackupResponseListener(this, l, 0));
    }

    /** Lists the backups in a dialog; a tap restores that one. */
    public void chooseRestore(Services.OnFinished l) {
        getList((success, backups, message) -> {
            // A failure or an empty list ends with onFinish(false) and no dialog; the server's
            // message is dropped.
            if (!success || backups.length() == 0) { l.onFinish(false); return; }
            String[] dates = new String[backups.length()];
            // Each entry is labelled by its "date" field, or "" when that field is missing.
            for (int i = 0; i < dates.length; i++) dates[i] = backups.optJSONObject(i).optString("date");
            new AlertDialog.Builder(context).setTitle(R.string.restore)
                    .setItems(dates, (dialog, i) -> restore(backups.optJSONObject(i).optInt("pk_backup"), l)).show();
        });
    }

    public void getList(OnFinishedList l) {
        send("backup/list", Map.of("fk_subscription", subscription()), new BackupListResponseListener(this, l));
    }

    /** The server makes the account's rows the backup's; its reply, the backup, replaces the rows here too. */
    public void restore(int pkBackup, Services.OnFinished l) {
        send("backup/restore", Map.of("pk_backup", pkBackup), new BackupResponseListener(this, l, 1));
    }

    private JSONArray rows(String table) {
        JSONArray rows = new JSONArray();
        // The table name is concatenated from TABLES, and only the subscription is bound as an
        // argument.
        try (Cursor c = room.query("SELECT * FROM " + table + " WHERE fk_subscription = ?", new Object[]{subscription()})) {
            while (c.moveToNext()) {
                Map<String, Object> row = new HashMap<>();
                // Integer columns become Long and float columns become Double; every other type is
                // read with getString, so text stays text and SQL NULL comes back as null.
                for (int i = 0; i < c.getColumnCount(); i++) row.put(c.getColumnName(i), c.getType(i) == Cursor.FIELD_TYPE_INTEGER
                        ? c.getLong(i) : c.getType(i) == Cursor.FIELD_TYPE_FLOAT ? (Object) c.getDouble(i) : c.getString(i));
                rows.put(new JSONObject(row));
            }
        }
        return rows;
    }

    /** The account's rows of each table become the backup's. */
    private void replace(JSONObject backup) {
        SupportSQLiteDatabase db = room.getOpenHelper().getWritableDatabase();
        room.runInTransaction(() -> {
            for (String table : TABLES) {
                // The subscription's rows are deleted before the backup's rows are written, so any
                // row that is not in the backup disappears.
                db.execSQL("DELETE FROM " + table + " WHERE fk_subscription = ?", new Object[]{subscription()});
                JSONArray rows = backup.optJSONArray(table);
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.optJSONObject(i);
                    List<String> columns = new ArrayList<>();
                    List<Object> values = new ArrayList<>();
                    // Column names come from the JSON keys, so each row may list its own columns.
                    for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                        String column = keys.next();
                        columns.add(column);
                        // A JSON null becomes a SQL NULL.
                        values.add(row.isNull(column) ? null : row.opt(column));
                    }
                    // With 3 columns the placeholders are "?,?," plus "?", giving three; a row
                    // with no keys makes repeat get -1, which throws and rolls back the whole
                    // transaction. INSERT OR REPLACE overwrites a row that has the same key.
                    db.execSQL("INSERT OR REPLACE INTO " + table + " (" + String.join(",", columns)
                            + ") VALUES (" + "?,".repeat(columns.size() - 1) + "?)", values.toArray());
                }
            }
        });
    }

    private void tell(Boolean result, int done, int failed) {
        Toast.makeText(context, result ? done : failed, Toast.LENGTH_LONG).show();
    }

    /**
     * The first pair of handlers carries the backup strings and the second pair the restore
     * strings.
     */
    public static void handleFirstFinish(BackupsServer s, Boolean result) { s.tell(result, R.string.backup_done, R.string.backup_failed); }

    public static void handleSecondFinish(BackupsServer s, Boolean result) { s.tell(result, R.string.restore_done, R.string.restore_failed); }

    /**
     * A reply counts as a success when its error flag is false or missing.
     */
    public static void handleFirstResponse(BackupsServer s, Services.OnFinished l, JSONObject reply) { l.onFinish(!reply.optBoolean("error")); }

    public static void handleSecondResponse(BackupsServer s, Services.OnFinished l, JSONObject reply) {
        JSONObject data = reply.optJSONObject("data");
        // A restore succeeds only when there is no error flag and the reply has a data object; the
        // local replace happens before the listener is called.
        boolean ok = !reply.optBoolean("error") && data != null;
        if (ok) s.replace(data.optJSONObject("backup"));
        l.onFinish(ok);
    }

    public static void handleFirstError(BackupsServer s, Services.OnFinished l, VolleyError e) { l.onFinish(false); }

    public static void handleSecondError(BackupsServer s, Services.OnFinished l, VolleyError e) { l.onFinish(false); }

    public static void handleListResponse(BackupsServer s, OnFinishedList l, JSONObject reply) {
        // data must be a JSON array, or the list counts as failed.
        JSONArray backups = reply.optJSONArray("data");
        l.onFinishedList(!reply.optBoolean("error") && backups != null, backups, reply.optString("message"));
    }

    /**
     * The message is the error's string form.
     */
    public static void handleListError(BackupsServer s, OnFinishedList l, VolleyError e) { l.onFinishedList(false, null, String.valueOf(e)); }
}
