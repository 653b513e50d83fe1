/*
 * Gathers the database and preference steps that login, sync and the screens share: storing the
 * logged-in account, moving rows between subscriptions, giving server keys to locally saved rows,
 * and storing pulled rows. Preferences hold the current subscription, login id, owner flag and
 * selected project, which these steps read or rewrite together with the tables. saved relies on
 * rekey, and rekey on free.
 */
package mic.app.gastosdecompras.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import mic.app.gastosdecompras.database.entity.EntityCategory;
import mic.app.gastosdecompras.database.entity.EntityMovement;
import mic.app.gastosdecompras.database.entity.EntityProject;
import mic.app.gastosdecompras.database.entity.EntitySubUser;
import mic.app.gastosdecompras.database.entity.EntitySubscription;
import mic.app.gastosdecompras.database.entity.EntityUser;
import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.server.apiV2.ServerDatabase;
import mic.app.gastosdecompras.utils.Functions;

/** The local steps that the screens and the server requests repeat. */
public class DatabaseRepeatProcess {

    private final Context context;
    private final Room room;
    private final SharedPreferences preferences;

    public DatabaseRepeatProcess(Context context) {
        this.context = context;
        room = Room.database(context);
        preferences = new Functions(context).getSharedPreferences();
    }

    /** Type 0 checks the password, type 1 (Google) the email alone; the owner first, then the sub-user. */
    public void login(String email, String password, int type, Services.OnFinishHasError listener) {
        new ServerDatabase(context).user().requestLogin(email, password, type, listener);
    }

    /** The rows of subscription from (0: made before any login) pass to to (0: the logged-in account's) and wait for the push. */
    public void changeSubscriptionData(int from, int to, Services.OnFinished listener) {
        // With 5 stored as the subscription, from 0 and to 0 move every pre-login row to 5;
        // setting local_update puts the rows in the getWaiting results.
        int target = to == 0 ? getSubscription() : to;
        for (String table : new String[]{"categories", "projects", "movements"})
            execute("UPDATE " + table + " SET fk_subscription = ?, local_update = 1 WHERE fk_subscription = ?", target, from);
        // The listener is called at once with true; an SQL failure throws before reaching it.
        listener.onFinish(true);
    }

    public int getSelectedProjectPk() {
        return preferences.getInt("project", 0);
    }

    public int getSubscription() {
        // 0, the default before any login, is the local subscription row that Room inserts when
        // the database is created.
        return preferences.getInt("subscription", 0);
    }

    /** The account's subscription, read after an owner's login or registration. */
    public void saveSubscription(JSONObject subscription) {
        EntitySubscription entity = new EntitySubscription(subscription);
        room.DaoSubscription().upsert(entity);
        // saveOwner reads this preference, so the subscription must be saved before the owner, or
        // the login keeps the old subscription.
        preferences.edit().putInt("subscription", entity.getPkSubscription()).apply();
    }

    public void saveOwner(JSONObject user) {
        room.DaoUser().upsert(new EntityUser(user));
        saveLogin(true, user.optInt("pk_user"), getSubscription());
    }

    public void saveSubUser(JSONObject subUser) {
        EntitySubUser entity = new EntitySubUser(subUser);
        // Adds a subscriptions row for the sub-user's subscription if none exists, leaving an
        // existing one as it is.
        execute("INSERT OR IGNORE INTO subscriptions (pk_subscription) VALUES (?)", entity.getFkSubscription());
        room.DaoSubUser().upsert(entity);
        saveLogin(false, entity.getPkSubUser(), entity.getFkSubscription());
    }

    private void saveLogin(boolean owner, int id, int subscription) {
        preferences.edit().putBoolean("owner", owner).putInt("id_login", id).putInt("subscription", subscription).apply();
    }

    /** The server took a stored row: it gets the server's key and date and stops waiting. */
    public void saved(String table, String column, int localPk, JSONObject row) {
        int pk = row.optInt(column);
        // Rekeying first lets the update below find the row by the server's key: local project 3
        // coming back as 12 moves, with its movements and the selected project, to 12, and then
        // its flags are cleared.
        rekey(table, column, localPk, pk);
        execute("UPDATE " + table + " SET server_date = ?, deleted = ?, local_update = 0, local_delete = 0 WHERE " + column + " = ?",
                row.optString("server_date"), row.optInt("deleted"), pk);
    }

    /** A local row that holds the key moves to a new one. */
    private void free(String table, String column, int pk) {
        // The EXISTS clause gives MAX+1 only when a row holds pk; otherwise no row qualifies and
        // MAX is NULL. With keys 3, 7 and 12, pk 7 gives 13.
        try (Cursor cursor = room.query("SELECT MAX(" + column + ") + 1 FROM " + table + " WHERE EXISTS (SELECT 1 FROM "
                + table + " WHERE " + column + " = ?)", new Object[]{pk})) {
            if (cursor.moveToFirst() && !cursor.isNull(0)) rekey(table, column, pk, cursor.getInt(0));
        }
    }

    public void rekey(String table, String column, int from, int to) {
        // Without this, free would move the row itself away and the update below would match
        // nothing.
        if (from == to) return;
        // The key is cleared first because a second row with the same primary key would make the
        // update fail.
        free(table, column, to);
        execute("UPDATE " + table + " SET " + column + " = ? WHERE " + column + " = ?", to, from);
        // Movements point at projects and categories by key, so they follow; the selected project
        // preference does too, or it would keep the old key.
        if (table.equals("projects")) {
            execute("UPDATE movements SET fk_project = ? WHERE fk_project = ?", to, from);
            if (getSelectedProjectPk() == from) preferences.edit().putInt("project", to).apply();
        }
        if (table.equals("categories")) execute("UPDATE movements SET fk_category = ? WHERE fk_category = ?", to, from);
    }

    /** Rows pulled from the server replace the local ones and wait for nothing. */
    public void store(String table, JSONArray rows) {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            switch (table) {
                case "subscriptions": room.DaoSubscription().upsert(new EntitySubscription(row)); break;
                case "users": room.DaoUser().upsert(new EntityUser(row)); break;
                case "sub_users": room.DaoSubUser().upsert(new EntitySubUser(row)); break;
                case "projects": EntityProject project = new EntityProject(row);
                    // Entities built from JSON start with local_update 1, so pulled rows are reset
                    // to 0 and stay out of getWaiting.
                    project.setLocalUpdate(0); room.DaoProject().upsert(project); break;
                case "categories": EntityCategory category = new EntityCategory(row);
                    category.setLocalUpdate(0); room.DaoCategory().upsert(category); break;
                // Any table name not listed above is treated as movements.
                default: EntityMovement movement = new EntityMovement(row);
                    movement.setLocalUpdate(0); room.DaoMovement().upsert(movement); break;
            }
        }
    }

    private void execute(String sql, Object... args) {
        SupportSQLiteDatabase database = room.getOpenHelper().getWritableDatabase();
        database.execSQL(sql, args);
    }
}
