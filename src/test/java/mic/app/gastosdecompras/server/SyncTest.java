/*
 * Tests how local rows reach the server: the link offered after an owner logs in, and the sync
 * request that pushes rows waiting in the local tables and then pulls the account's rows. Helpers
 * write categories, projects and movements straight into the Room tables under a given
 * subscription, where 0 stands for rows made before any account. run turns a request's callback
 * into "done", the error message, or "not found" when neither success nor error is reported.
 * server and local render the server's and this device's account categories in the same "pk name
 * deleted" form, so equal strings mean matching keys, names and deleted flags.
 */
package mic.app.gastosdecompras.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import mic.app.gastosdecompras.AppTest;
import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.activities.ActivityLogin;
import mic.app.gastosdecompras.database.DatabaseRepeatProcess;
import mic.app.gastosdecompras.database.Room;
import mic.app.gastosdecompras.database.entity.EntityCategory;
import mic.app.gastosdecompras.database.entity.EntityMovement;
import mic.app.gastosdecompras.database.entity.EntityProject;
import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.server.apiV2.ServerDatabase;
import mic.app.gastosdecompras.utils.Functions;

/** Linking this device's data after an owner's login, and sync (push, then pull). */
public class SyncTest extends AppTest {

    @Test
    public void ownerLinksThisDevicesData() throws Exception {
        server.addUser("ana@mail.com", "password1", "Ana");
        // Old is made and at once marked for local deletion, so it should not reach the server;
        // Food and Home, with one movement using them, should.
        exec("UPDATE categories SET local_delete = 1 WHERE pk_category = " + category("Old", 0));
        movement(category("Food", 0), project("Home", 0), 0);
        ActivityLogin activity = login();
        // Confirms the link dialog shown after login; linking is expected to finish the login and
        // set the changeDataSubscription flag.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        await(activity::isFinishing);
        assertTrue(new Functions(app).getSharedPreferences().getBoolean("changeDataSubscription", false));
        List<JSONObject> categories = server.rows("categories");
        assertEquals(1, categories.size());
        // After linking, the only server category carries the account's subscription 1, and the
        // movement points at server keys 1 for category and project.
        assertEquals("Food|1", categories.get(0).getString("category_name") + "|" + categories.get(0).getInt("fk_subscription"));
        JSONObject movement = server.rows("movements").get(0);
        assertEquals("1|1|1", movement.getInt("fk_category") + "|" + movement.getInt("fk_project") + "|" + movement.getInt("fk_subscription"));
        // Locally Food has taken server key 1 and subscription 1 and no longer waits for upload
        // (local_update 0); the movement's keys were rewritten to match.
        assertEquals("1|1|0", query("SELECT pk_category || '|' || fk_subscription || '|' || local_update FROM categories"));
        assertEquals("1|1", query("SELECT fk_category || '|' || fk_project FROM movements"));
        assertEquals("0", query("SELECT COUNT(*) FROM movements WHERE local_update = 1"));
    }

    @Test
    public void linkFailsWithTheServerDownAndCloseDeclines() {
        server.addUser("ana@mail.com", "password1", "Ana");
        category("Food", 0);
        ActivityLogin activity = login();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The server stops while the confirm dialog is up, so the link request fails.
        server.stop();
        confirm.findViewById(R.id.buttonOk).performClick();
        await(() -> ShadowDialog.getLatestDialog() != confirm);
        assertEquals(app.getString(R.string.server_error), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textTitle)).getText());
        // The confirm dialog stays open under the error; Close then declines the link, which is
        // expected to store the flag as false and still finish the login.
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.buttonClose).performClick();
        assertFalse(new Functions(app).getSharedPreferences().getBoolean("changeDataSubscription", true));
        assertTrue(activity.isFinishing());
    }

    /** Whichever category goes first may take the other's local key on the server: no row may take another's place. */
    @Test
    public void waitingRowsArePushedAndTheAccountsRowsPulled() throws Exception {
        account();
        EntityCategory rent = new EntityCategory("Rent", "-");
        rent.setFkSubscription(1);
        // Rent reaches the server first and takes a server key; the categories made locally next
        // must not replace it, nor each other, when they are pushed.
        assertEquals("done", run(l -> new ServerDatabase(app).category().requestInsert(rent, l)));
        category("Food", 1);
        movement(category("Salary", 1), project("Home", 1), 1);
        assertEquals("done", sync());
        // Three categories on the server, and this device's account categories match them key for
        // key.
        assertEquals(3, server.rows("categories").size());
        assertEquals(server(), local());
        String salary = query("SELECT pk_category FROM categories WHERE category_name = 'Salary'");
        JSONObject movement = server.rows("movements").get(0);
        // The movement was pushed with the key the server gave Salary, and locally it points there
        // and no longer waits.
        assertEquals(salary + "|1", movement.getInt("fk_category") + "|" + movement.getInt("fk_project"));
        assertEquals(salary + "|1|0", query("SELECT fk_category || '|' || fk_project || '|' || local_update FROM movements"));
        assertEquals("0", query("SELECT COUNT(*) FROM categories WHERE local_update = 1"));
        // The pull also brought the owner's user row.
        assertEquals("ana@mail.com", query("SELECT email FROM users"));
    }

    @Test
    public void pushUpdatesDeletesDropsAndStopsOnFailure() throws Exception {
        category("Before login", 0);
        // With no account saved, sync reports neither success nor error.
        assertEquals("not found", sync());
        account();
        category("Food", 1);
        category("Salary", 1);
        assertEquals("done", sync());
        // Food is renamed and flagged for upload; Salary, already on the server, and Gift, never
        // sent, are flagged for deletion.
        exec("UPDATE categories SET category_name = 'Meals', local_update = 1 WHERE category_name = 'Food'");
        exec("UPDATE categories SET local_delete = 1 WHERE category_name = 'Salary' OR pk_category = " + category("Gift", 1));
        assertEquals("done", sync());
        // Still two server rows: Gift was dropped without being sent, Salary stays but is marked
        // deleted ("Salary 1"), and Meals replaced Food under the same key.
        assertEquals(2, server.rows("categories").size());
        assertEquals(server(), local());
        assertTrue(server().contains("Meals 0") && server().contains("Salary 1"));
        // The row made before the account is still marked for upload but was not sent.
        assertEquals("1", query("SELECT local_update FROM categories WHERE fk_subscription = 0"));
        category("Travel", 1);
        // With the server failing, sync returns the server's message and Travel stays marked for
        // upload.
        server.failing = true;
        assertEquals("server failing", sync());
        assertEquals("1", query("SELECT local_update FROM categories WHERE category_name = 'Travel'"));
    }

    private void account() {
        server.addUser("ana@mail.com", "password1", "Ana");
        new DatabaseRepeatProcess(app).saveSubscription(server.rows("subscriptions").get(0));
    }

    /**
     * Logs in as the owner and waits until the server has recorded a device; the tests then expect
     * the link dialog to be the latest dialog.
     */
    private ActivityLogin login() {
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) activity.findViewById(R.id.editTextEmail)).setText("ana@mail.com");
        ((EditText) activity.findViewById(R.id.editTextPassword)).setText("password1");
        activity.findViewById(R.id.buttonLogin).performClick();
        await(() -> server.rows("devices").size() == 1);
        return activity;
    }

    private String sync() { return run(l -> new ServerDatabase(app).sync().requestSyncChanges(l)); }

    /**
     * A one-element array, because the lambda cannot assign a local variable; success takes
     * precedence over error, and the call polls until the callback has run.
     */
    private static String run(Consumer<Services.OnFinishHasError> request) {
        String[] outcome = {null};
        request.accept((success, error, message) -> outcome[0] = success ? "done" : error ? message : "not found");
        await(() -> outcome[0] != null);
        return outcome[0];
    }

    /** The server's categories as "pk name deleted". */
    private String server() throws Exception {
        StringBuilder rows = new StringBuilder();
        // Each row is prefixed with a comma and substring(1) drops the first one; an empty table
        // makes substring(1) throw.
        for (JSONObject r : server.rows("categories")) rows.append(",").append(r.getInt("pk_category")).append(" ").append(r.getString("category_name")).append(" ").append(r.getInt("deleted"));
        return rows.substring(1);
    }

    /**
     * Only the account's rows (subscription 1), in the same "pk name deleted" form as server().
     */
    private String local() { return query("SELECT group_concat(pk_category || ' ' || category_name || ' ' || deleted) FROM categories WHERE fk_subscription = 1"); }

    private int category(String name, int subscription) {
        EntityCategory category = new EntityCategory(name, "-");
        category.setFkSubscription(subscription);
        // upsert's return is taken as the row's key and narrowed to int.
        return (int) room().DaoCategory().upsert(category);
    }

    private int project(String name, int subscription) {
        EntityProject project = new EntityProject();
        project.setProjectName(name);
        project.setFkSubscription(subscription);
        return (int) room().DaoProject().upsert(project);
    }

    private void movement(int category, int project, int subscription) {
        EntityMovement movement = new EntityMovement();
        movement.setAmount(5);
        movement.setDate("2024-01-02 03:04:05");
        movement.setFkCategory(category);
        movement.setFkProject(project);
        movement.setFkSubscription(subscription);
        room().DaoMovement().upsert(movement);
    }

    private Room room() { return Room.database(app); }

    private void exec(String sql) { room().getOpenHelper().getWritableDatabase().execSQL(sql); }

    private String query(String sql) {
        // First column of the first row, or null when the query returns no rows.
        try (Cursor cursor = room().query(sql, null)) { return cursor.moveToFirst() ? cursor.getString(0) : null; }
    }
}
