/*
 * Tests the movement dialog opened from the main menu: its input checks, adding a category from
 * the category chooser, picking a date, and saving, both with the server reachable and with it
 * failing or stopped. save types an amount and presses OK, returning the body of any message
 * dialog that appears instead, or null once the movement dialog closes. The first test expects new
 * rows on the server at once; the second expects rows made while the server fails to wait locally
 * until a sync sends them.
 */
package mic.app.gastosdecompras.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import mic.app.gastosdecompras.AppTest;
import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.activities.ActivityMain;
import java.time.LocalDate;

import mic.app.gastosdecompras.database.DatabaseRepeatProcess;
import mic.app.gastosdecompras.database.Room;
import mic.app.gastosdecompras.database.entity.EntityCategory;
import mic.app.gastosdecompras.database.entity.EntityMovement;

/** A category and a movement added from the start's menu, online (shown in the report) and offline (sent by the next sync). */
public class CustomDialogTest extends AppTest {

    private final ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();

    private Dialog movementDialog() {
        shadowOf(activity).clickMenuItem(R.string.add_movement);
        return ShadowDialog.getLatestDialog();
    }

    private String save(Dialog movement, String amount) {
        ((EditText) movement.findViewById(R.id.editAmount)).setText(amount);
        Dialog before = ShadowDialog.getLatestDialog();
        movement.findViewById(R.id.buttonOk).performClick();
        // A new latest dialog means the save was refused with a message; its body is returned and
        // the movement dialog stays open for another try.
        if (ShadowDialog.getLatestDialog() != before) return text(ShadowDialog.getLatestDialog(), R.id.textBody);
        await(() -> !movement.isShowing());
        return null;
    }

    private static String text(Dialog dialog, int id) { return ((TextView) dialog.findViewById(id)).getText().toString(); }

    private Dialog addCategory(Dialog movement, String name) {
        movement.findViewById(R.id.textCategory).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        ((EditText) chooser.findViewById(R.id.editCategory)).setText(name);
        chooser.findViewById(R.id.buttonAdd).performClick();
        await(() -> !chooser.isShowing());
        return chooser;
    }

    private EntityCategory category(String name) {
        for (EntityCategory c : Room.database(app).DaoCategory().getAll()) if (c.getCategoryName().equals(name)) return c;
        return null;
    }

    @Test
    public void addsCategoryAndMovementOnServer() throws Exception {
        Dialog movement = movementDialog();
        // An empty amount is refused first, then a missing category, and nothing reaches the
        // server.
        assertEquals("Type the amount.", save(movement, ""));
        assertEquals("Choose a category.", save(movement, "12.5"));
        assertTrue(server.rows("movements").isEmpty());

        addCategory(movement, "Food");
        assertEquals("Food", text(movement, R.id.textCategory));
        EntityCategory food = category("Food");
        JSONObject row = server.rows("categories").get(0);
        // The local category takes the server's key and is not left waiting (local_update 0).
        assertEquals(row.getInt("pk_category"), food.getPkCategory());
        assertEquals("-", row.getString("sign"));
        assertEquals(0, food.getLocalUpdate());

        movement.findViewById(R.id.textDate).performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        LocalDate today = LocalDate.now();
        ((DatePicker) date.findViewById(R.id.datePicker)).updateDate(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        date.findViewById(R.id.buttonOk).performClick();
        assertEquals(today.toString(), text(movement, R.id.textDate));

        assertEquals(null, save(movement, "12.5"));
        row = server.rows("movements").get(0);
        assertEquals(12.5, row.getDouble("amount"), 0);
        assertEquals(food.getPkCategory(), row.getInt("fk_category"));
        // The stored date is the chosen day plus a time of day.
        assertTrue(row.getString("date").matches(today + " \\d\\d:\\d\\d:\\d\\d"));
        // The report's first row shows category, sign and amount, here 12.5 as -$12.50.
        assertEquals("Food  -$12.50", ((ListView) activity.findViewById(R.id.listReport)).getItemAtPosition(0));
        EntityMovement stored = Room.database(app).DaoMovement().getList(0).get(0);
        assertEquals(row.getInt("pk_movement"), stored.getPkMovement());
        assertEquals(0, stored.getLocalUpdate());
    }

    @Test
    public void storesLocallyWhenServerFailsOrIsDown() throws Exception {
        server.addUser("ana@mail.com", "password1", "Ana");
        new DatabaseRepeatProcess(app).saveSubscription(server.rows("subscriptions").get(0));
        addCategory(movementDialog(), "Food");
        // With the server failing, Rent is kept locally and marked waiting (local_update 1).
        server.failing = true;
        Dialog movement = movementDialog();
        addCategory(movement, "Rent");
        assertEquals(1, category("Rent").getLocalUpdate());
        server.failing = false;
        // Although the server works again, the movement is stored locally without being sent; the
        // next sync sends both Rent and the movement.
        assertEquals(null, save(movement, "7"));
        assertTrue(server.rows("movements").isEmpty());
        syncAndWait();
        assertEquals("Rent", server.rows("categories").get(1).getString("category_name"));
        assertEquals(7, server.rows("movements").get(0).getDouble("amount"), 0);

        // With the server stopped, the chooser lists no category while income is checked, and once
        // it is unchecked its first item is Food.
        server.stop();
        movement = movementDialog();
        movement.findViewById(R.id.checkIncome).performClick();
        movement.findViewById(R.id.textCategory).performClick();
        assertEquals(0, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listCategories)).getCount());
        movement.findViewById(R.id.checkIncome).performClick();
        movement.findViewById(R.id.textCategory).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listCategories)).performItemClick(null, 0, 0);
        assertEquals("Food", text(movement, R.id.textCategory));
        assertEquals(null, save(movement, "3"));
        // getWaiting(1) is expected to hold just the movement saved offline.
        assertEquals(1, Room.database(app).DaoMovement().getWaiting(1).size());
    }
}
