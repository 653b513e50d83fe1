/*
 * Drives the sub-users screen of the main activity against the test server. An owner and two
 * sub-users are seeded on the server and copied into the local store, then rows are edited through
 * the password dialog: edit flips a row's enabled box and submits a password, and awaitAttention
 * waits for a titled message dialog. The test checks that a too-short password is refused and that
 * a valid edit reaches the server, the list and the local table. It also checks that a disabled
 * sub-user cannot log in until enabled again, and that with the server stopped an edit changes
 * nothing.
 */
package mic.app.gastosdecompras.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import mic.app.gastosdecompras.AppTest;
import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.activities.ActivityLogin;
import mic.app.gastosdecompras.activities.ActivityMain;
import mic.app.gastosdecompras.database.DatabaseRepeatProcess;
import mic.app.gastosdecompras.database.Room;

/** An owner's sub-user disabled and given a new password: refused at login until enabled again; the server stopped. */
public class FragmentSubUsersTest extends AppTest {

    private ListView list;

    /**
     * Builds a fresh row view from the adapter, so the checkmark reflects the adapter's current
     * data rather than an on-screen child.
     */
    private boolean checked(int row) { return ((CheckedTextView) list.getAdapter().getView(row, null, list)).isChecked(); }

    /** Taps the row, types the password twice, turns "enabled" over, OK: returns the password dialog. */
    private Dialog edit(int row, String password) {
        // The dialog's box must start equal to the row's state and is then flipped, so each call
        // toggles enabled.
        boolean was = checked(row);
        list.performItemClick(null, row, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox enabled = dialog.findViewById(R.id.checkEnabled);
        assertTrue(enabled.isShown() && enabled.isChecked() == was);
        enabled.setChecked(!was);
        ((EditText) dialog.findViewById(R.id.editPassword1)).setText(password);
        ((EditText) dialog.findViewById(R.id.editPassword2)).setText(password);
        // Returned without waiting: callers check whether it closes (success) or stays open
        // (refusal or server error).
        dialog.findViewById(R.id.buttonOk).performClick();
        return dialog;
    }

    private void awaitAttention(int title) {
        // The message dialog may appear after a delay, so this waits until the latest dialog has a
        // title view before comparing its text.
        await(() -> ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textTitle)) != null);
        assertEquals(app.getString(title), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textTitle)).getText().toString());
    }

    @Test
    public void updatesSubUserOnServerAndList() throws Exception {
        // The subscription and sub-user rows are stored locally before the activity starts, so the
        // screen lists both sub-users without a login.
        int owner = server.addUser("owner@mail.com", "password0", "Owner").getInt("pk_user");
        server.addSubUser(owner, "ann@mail.com", "password1", "Ann");
        server.addSubUser(owner, "bob@mail.com", "password2", "Bob");
        DatabaseRepeatProcess repeat = new DatabaseRepeatProcess(app);
        repeat.saveSubscription(server.rows("subscriptions").get(0));
        repeat.store("sub_users", new JSONArray(server.rows("sub_users")));
        ActivityMain activity = Robolectric.setupActivity(ActivityMain.class);
        shadowOf(activity).clickMenuItem(R.string.sub_users);
        list = (ListView) ((ViewGroup) activity.findViewById(R.id.content_main)).getChildAt(0);
        assertEquals(2, list.getCount());

        // Refused for length, and the flip does not stick: the next call still finds row 1 enabled
        // and disables it.
        edit(1, "short");
        awaitAttention(R.string.message_password_length);
        Dialog dialog = edit(1, "newPassword1");
        // The same server list is read again after the dialog closes, so it shows the update made
        // meanwhile.
        List<JSONObject> rows = server.rows("sub_users");
        await(() -> !dialog.isShowing());
        assertEquals(0, rows.get(1).getInt("enabled"));
        assertEquals("newPassword1", rows.get(1).getString("password"));
        assertEquals(1, rows.get(0).getInt("enabled"));
        assertFalse(checked(1));
        assertTrue(checked(0));
        assertEquals(0, Room.database(app).DaoSubUser().getAll().get(1).getEnabled());
        ActivityLogin login = Robolectric.setupActivity(ActivityLogin.class);
        ((EditText) login.findViewById(R.id.editTextEmail)).setText("bob@mail.com");
        ((EditText) login.findViewById(R.id.editTextPassword)).setText("newPassword1");
        login.findViewById(R.id.buttonLogin).performClick();
        await(() -> ShadowDialog.getLatestDialog() != dialog);
        awaitAttention(R.string.server_error);
        assertEquals("The account's owner disabled this user.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textBody)).getText().toString());
        assertFalse(login.isFinishing());
        // Row 1 is enabled again with the same password; the login screen, still open with its
        // fields filled, then succeeds.
        Dialog enable = edit(1, "newPassword1");
        await(() -> !enable.isShowing());
        assertTrue(checked(1));
        login.findViewById(R.id.buttonLogin).performClick();
        await(login::isFinishing);

        // With the server down, the password dialog stays open and neither the list nor Ann's
        // server row changes.
        server.stop();
        Dialog failed = edit(0, "newPassword0");
        awaitAttention(R.string.server_error);
        assertTrue(checked(0) && failed.isShowing());
        assertEquals(1, rows.get(0).getInt("enabled"));
    }
}
