/*
 * Round-trips entities between Room, raw cursors and server JSON. It stores a currency and reads
 * it back, parses a category from server JSON and serializes it with and without its key before
 * storing and reloading it, and checks that a device's zero or missing foreign keys come out as
 * null.
 */
package mic.app.gastosdecompras.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import org.json.JSONObject;
import org.junit.Test;

import mic.app.gastosdecompras.AppTest;
import mic.app.gastosdecompras.database.entity.EntityCategory;
import mic.app.gastosdecompras.database.entity.EntityCurrency;
import mic.app.gastosdecompras.database.entity.EntityDevice;

/** Entities to and from the server's JSON and database cursors. */
public class EntitiesTest extends AppTest {

    @Test
    public void entitiesToAndFromJsonAndCursors() throws Exception {
        Room room = Room.database(app);
        room.DaoCurrency().upsert(new EntityCurrency("EUR", "€"));
        try (Cursor cursor = room.query("SELECT * FROM currencies", null)) {
            cursor.moveToFirst();
            EntityCurrency currency = new EntityCurrency(cursor);
            assertEquals("EUR €", currency.getIsoCode() + " " + currency.getSymbol());
        }
        // The JSON uses unquoted keys and single quotes, which org.json's lenient parser accepts.
        EntityCategory category = new EntityCategory(new JSONObject(
                "{pk_category: 7, category_name: 'Food', sign: '+', server_date: '2024-01-02 03:04:05', deleted: 1, fk_subscription: 0}"));
        // json(true) keeps pk_category, but server_date is absent from the output.
        assertEquals("{\"pk_category\":7,\"category_name\":\"Food\",\"sign\":\"+\",\"deleted\":1,\"fk_subscription\":0}", category.json(true).toString());
        assertFalse(category.json(false).has("pk_category"));
        // The local flag is set before storing, so the cursor read must carry it back for the
        // toString comparison to match.
        category.setLocalDeleted(1);
        room.DaoCategory().upsert(category);
        try (Cursor cursor = room.query("SELECT * FROM categories", null)) {
            cursor.moveToFirst();
            assertEquals(category.toString(), new EntityCategory(cursor).toString());
        }
        // An fk_user of 0 reads back as null and is left out of json(false), along with pk_device.
        EntityDevice device = new EntityDevice(new JSONObject("{pk_device: 4, name: 'Phone', fk_user: 0, fk_sub_user: 2}"));
        assertNull(device.getFkUser());
        assertEquals("{\"name\":\"Phone\",\"fk_sub_user\":2}", device.json(false).toString());
        assertEquals(4, device.json(true).getInt("pk_device"));
        // The three nulls are stored and read back through the cursor as null foreign keys.
        room.DaoDevice().upsert(new EntityDevice("Tablet", "T1", "15", null, null, null));
        try (Cursor cursor = room.query("SELECT * FROM device", null)) {
            cursor.moveToFirst();
            device = new EntityDevice(cursor);
            assertNull(device.getFkUser());
            assertNull(device.getFkSubUser());
        }
    }
}
