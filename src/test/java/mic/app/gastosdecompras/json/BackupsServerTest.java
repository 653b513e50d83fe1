/*
 * Checks backup and restore from the main menu against the test server. state renders every column
 * of the categories, projects and movements tables in key order into one string, so two snapshots
 * are equal only when the data matches. exec changes local tables behind the app's back, and menu
 * taps an item and waits for a new toast. One test takes two backups, restores the first, and then
 * sees both actions fail with the server stopped; the other checks that a restore survives the
 * next sync.
 */
package mic.app.gastosdecompras.json;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import mic.app.gastosdecompras.AppTest;
import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.activities.ActivityMain;
import mic.app.gastosdecompras.database.DatabaseRepeatProcess;
import mic.app.gastosdecompras.database.Room;

public class BackupsServerTest extends AppTest {

    private ActivityMain activity;

    private String state() {
        StringBuilder s = new StringBuilder();
        for (String t : new String[]{"categories", "projects", "movements"})
            try (Cursor c = Room.database(app).query("SELECT * FROM " + t + " ORDER BY 1", null)) {
                while (c.moveToNext()) for (int i = 0; i < c.getColumnCount(); i++) s.append(c.getString(i)).append(',');
            }
        return s.toString();
    }

    private void exec(String sql) { Room.database(app).getOpenHelper().getWritableDatabase().execSQL(sql); }

    /**
     * Counts toasts first so the wait ends only on a new one. A restore expected to succeed first
     * shows the list of backups, and its item 0 is picked; a failing restore is expected to toast
     * without that list.
     */
    private void menu(int item, int toast) {
        int shown = ShadowToast.shownToastCount();
        shadowOf(activity).clickMenuItem(item);
        if (item == R.string.restore && toast == R.string.restore_done) {
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        }
        await(() -> ShadowToast.shownToastCount() > shown);
        assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backUpListRestoreAndServerDown() throws Exception {
        DatabaseRepeatProcess repeat = new DatabaseRepeatProcess(app);
        repeat.store("categories", new JSONArray("[{pk_category:1,category_name:Food,sign:'-'},{pk_category:2,category_name:Pay,sign:'+'}]"));
        repeat.store("projects", new JSONArray("[{pk_project:1,project_name:Home}]"));
        repeat.store("movements", new JSONArray("[{pk_movement:1,amount:5.5,detail:null,date:'2024-01-02 10:00:00',fk_category:1,fk_project:1}]"));
        activity = Robolectric.setupActivity(ActivityMain.class);
        String backedUp = state();
        // First backup; the second is taken after category 2 is deleted and every amount is set to
        // 9, so the two backups differ.
        menu(R.string.backup, R.string.backup_done);
        exec("DELETE FROM categories WHERE pk_category = 2");
        exec("UPDATE movements SET amount = 9, local_update = 1");
        menu(R.string.backup, R.string.backup_done);
        exec("INSERT INTO movements (amount, date, fk_category, fk_project, server_date, deleted, fk_subscription, local_update, local_delete)"
                + " VALUES (1, '', 1, 1, null, 0, 0, 1, 0)");
        assertNotEquals(backedUp, state());

        // Restoring item 0 brings back the first snapshot, so item 0 is the earlier backup; the
        // list shows each backup's date in the server's order.
        menu(R.string.restore, R.string.restore_done);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new Object[]{server.rows("backups").get(0).getString("date"), server.rows("backups").get(1).getString("date")},
                shadowOf(list).getItems());
        assertEquals(backedUp, state());

        server.stop();
        // With the server stopped, both actions report failure and the restored local data is left
        // as it was.
        menu(R.string.backup, R.string.backup_failed);
        menu(R.string.restore, R.string.restore_failed);
        assertEquals(backedUp, state());
    }

    /**
     * Amounts of movements not marked deleted, joined with commas by SQLite; null when none is
     * left.
     */
    private String amounts() {
        try (Cursor c = Room.database(app).query("SELECT group_concat(amount) FROM movements WHERE deleted = 0", null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The restore is the server's too: the next sync keeps the backup's rows and drops the one added since. */
    @Test
    public void restoreLastsThroughTheNextSync() throws Exception {
        // One account with a category, a project and a movement of 80 seeded on the server; the
        // first sync pulls them in before the backup.
        server.addUser("o@mail.com", "password0", "O");
        new DatabaseRepeatProcess(app).saveSubscription(server.rows("subscriptions").get(0));
        server.rows("categories").add(new JSONObject("{pk_category:1,category_name:Luz,sign:'-',fk_subscription:1,deleted:0,server_date:'2024-01-01 00:00:00'}"));
        server.rows("projects").add(new JSONObject("{pk_project:1,project_name:Casa,fk_subscription:1,deleted:0,server_date:'2024-01-01 00:00:00'}"));
        String movement = "{pk_movement:%d,amount:%d,date:'2024-01-02 10:00:00',fk_category:1,fk_project:1,fk_subscription:1,deleted:0,server_date:'2024-01-01 00:00:00'}";
        server.rows("movements").add(new JSONObject(String.format(movement, 1, 80)));
        activity = Robolectric.setupActivity(ActivityMain.class);
        syncAndWait();
        menu(R.string.backup, R.string.backup_done);
        server.rows("movements").add(new JSONObject(String.format(movement, 2, 500)));
        syncAndWait();
        assertEquals("80.0,500.0", amounts());
        // After the restore and another sync only 80 remains, and the server's movement 2, absent
        // from the backup, is marked deleted ("0 1") rather than removed.
        menu(R.string.restore, R.string.restore_done);
        syncAndWait();
        assertEquals("80.0", amounts());
        assertEquals("0 1", server.rows("movements").get(0).getInt("deleted") + " " + server.rows("movements").get(1).getInt("deleted"));
    }
}
