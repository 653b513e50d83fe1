/*
 * Drives ActivityLogin and ActivityRegisterUser through their views against the test server, which
 * is seeded with an owner and one sub-user. Each step fills fields and clicks a widget. Then
 * next() or await() runs the main looper until a new dialog, a server row or a finishing activity
 * appears. The assertions read the latest dialog's texts, toasts, the saved login preferences and
 * the server's devices, users and mails tables.
 */
package mic.app.gastosdecompras.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mic.app.gastosdecompras.AppTest;
import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.utils.Currency;
import mic.app.gastosdecompras.utils.Utilities;

/** Log in, Google log in and register, recover a password, back. */
public class ActivityLoginTest extends AppTest {

    private ActivityLogin activity;

    @Before
    public void open() {
        // The activity is built before the users are added, which works because nothing reaches
        // the server until a click.
        activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        server.addUser("ana@mail.com", "password1", "Ana");
        server.addSubUser(1, "sub@mail.com", "password2", "Sub");
    }

    @Test
    public void ownerAndSubUserLogInAndRegisterTheDevice() throws Exception {
        // The currency is set before login so that, after the login round trip, Currency formats 1
        // as "€1.00".
        server.setCurrency("EUR", "€");
        login("ana@mail.com", "password1");
        // A new row in the server's devices table is the sign that the login and device
        // registration finished.
        await(() -> devices() == 1);
        assertEquals(str(R.string.message_login), text(R.id.textBody));
        assertEquals(1, server.rows("devices").get(0).getInt("fk_user"));
        assertEquals("€1.00", new Currency(app).format(1));
        // The second login on the same activity, as the sub-user, finishes the activity. Its
        // device row carries fk_sub_user rather than fk_user, and the owner flag reads false.
        login("sub@mail.com", "password2");
        await(() -> devices() == 2);
        assertTrue(activity.isFinishing());
        assertEquals(1, server.rows("devices").get(1).getInt("fk_sub_user"));
        assertFalse(new Utilities(app).isOwner());
    }

    @Test
    public void backLeaves() {
        activity.findViewById(R.id.imageGoBack).performClick();
        assertTrue(activity.isFinishing());
        // A fresh activity is needed because the first one is already finishing, so the hardware
        // back key is checked separately.
        activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginErrors() {
        // Empty fields are rejected without a request, so the dialog is read at once without
        // next(). The password is checked when only it is empty, and the email when only it is
        // empty.
        login("ana@mail.com", "");
        assertEquals(str(R.string.add_password), text(R.id.textBody));
        login("", "password1");
        assertEquals(str(R.string.add_email), text(R.id.textBody));
        // A wrong password reaches the server and comes back as the user_not_found title. next()
        // waits for that new dialog.
        next(() -> login("ana@mail.com", "password2"));
        assertEquals(str(R.string.user_not_found), text(R.id.textTitle));
        // While failing, the server's own message is shown verbatim in the dialog body.
        server.failing = true;
        next(() -> login("ana@mail.com", "password1"));
        assertEquals("server failing", text(R.id.textBody));
        // With the server stopped, the request fails to connect and the dialog title becomes
        // server_error.
        server.stop();
        next(() -> login("ana@mail.com", "password1"));
        assertEquals(str(R.string.server_error), text(R.id.textTitle));
    }

    @Test
    public void googleLogsInOrRegisters() throws Exception {
        google("ana@mail.com");
        await(() -> devices() == 1);
        assertEquals(str(R.string.message_login), text(R.id.textBody));
        // An unknown Google account finishes the login screen and starts registration with the
        // email already filled in.
        google("new@mail.com");
        await(activity::isFinishing);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityRegisterUser register = Robolectric.buildActivity(ActivityRegisterUser.class, intent).setup().get();
        assertEquals("new@mail.com", ((EditText) register.findViewById(R.id.editEmail)).getText().toString());
        ((EditText) register.findViewById(R.id.editPassword)).setText("password3");
        // Registering creates the second users row, saves id_login 2 and then registers the device
        // under fk_user 2.
        register.findViewById(R.id.buttonRegister).performClick();
        await(register::isFinishing);
        assertEquals("new@mail.com", server.rows("users").get(1).getString("email"));
        assertEquals(2, new Utilities(app).idLogin());
        await(() -> devices() == 2);
        assertEquals(2, server.rows("devices").get(1).getInt("fk_user"));
        // A second registration from the same intent gets the server's duplicate-email message.
        register = Robolectric.buildActivity(ActivityRegisterUser.class, intent).setup().get();
        ((EditText) register.findViewById(R.id.editPassword)).setText("password3");
        next(register.findViewById(R.id.buttonRegister)::performClick);
        assertEquals("email already registered", text(R.id.textBody));
    }

    @Test
    public void ownerAndSubUserRecoverTheirPasswords() throws Exception {
        for (String email : new String[]{"ana@mail.com", "sub@mail.com"}) {
            // Toasts are cleared so that the toast checks below see only this round's toasts.
            ShadowToast.reset();
            Dialog dialog = next(activity.findViewById(R.id.textRecoverPassword)::performClick);
            type(dialog, R.id.editEmail, email);
            dialog.findViewById(R.id.buttonOk).performClick();
            // The code dialog reuses the editEmail id for its code field, so its appearance as the
            // latest dialog is awaited.
            await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.editEmail) != null);
            Dialog code = ShadowDialog.getLatestDialog();
            // A wrong code is rejected with a toast and no new dialog, so plain performClick is
            // used here.
            type(code, R.id.editEmail, "1");
            code.findViewById(R.id.buttonOk).performClick();
            assertEquals(str(R.string.code_incorrect), ShadowToast.getTextOfLatestToast());
            // The right code is taken from the last mail the server recorded.
            type(code, R.id.editEmail, server.mails.get(server.mails.size() - 1).getString("code"));
            Dialog password = next(code.findViewById(R.id.buttonOk)::performClick);
            View ok = password.findViewById(R.id.buttonOk);
            // Checks run in order: both fields empty, then a first password that is too short,
            // then a second one that does not match.
            next(ok::performClick);
            assertEquals(str(R.string.message_attention_08), text(R.id.textTitle));
            type(password, R.id.editPassword1, "short");
            next(ok::performClick);
            assertEquals(str(R.string.message_password_length), text(R.id.textTitle));
            type(password, R.id.editPassword1, "password9");
            next(ok::performClick);
            assertEquals(str(R.string.password_not_match), text(R.id.textTitle));
            type(password, R.id.editPassword2, "password9");
            ok.performClick();
            await(() -> str(R.string.message_toast_01).equals(ShadowToast.getTextOfLatestToast()));
            // The expected count is captured first because earlier rounds' logins already added
            // device rows.
            int count = devices() + 1;
            login(email, "password9");
            await(() -> devices() == count);
        }
    }

    private void login(String email, String password) {
        ((EditText) activity.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.editTextPassword)).setText(password);
        activity.findViewById(R.id.buttonLogin).performClick();
    }

    /** Gives the chooser's result as Play services would. */
    private void google(String email) {
        activity.findViewById(R.id.buttonGoogle).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Answers the pending account-chooser request with RESULT_OK and the account name, as Play
        // services would.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
    }

    private Dialog next(Runnable action) {
        // The dialog is compared by identity, so only a dialog shown by the action ends the wait.
        // If none appears, await fails with "timed out".
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        await(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    private int devices() { return server.rows("devices").size(); }

    private String str(int id) { return app.getString(id); }

    /**
     * Reads the latest dialog, so it must run only after that dialog is shown.
     */
    private static String text(int id) { return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString(); }

    private static void type(Dialog dialog, int id, String text) { ((EditText) dialog.findViewById(id)).setText(text); }
}
