/*
 * Shows a registration form with the email passed in by the caller, checks the fields and asks the
 * server to register the account; on success it registers this device and closes. Trimmed texts go
 * to register, the server's callback chooses between insertDevice and an error dialog, and the
 * back image only closes the screen.
 */
package mic.app.gastosdecompras.activities;

import android.os.Build;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.database.entity.EntityDevice;
import mic.app.gastosdecompras.server.apiV2.ServerDatabase;
import mic.app.gastosdecompras.utils.CustomDialog;
import mic.app.gastosdecompras.utils.Utilities;

/** Registers a new owner (extra "email" from the Google login) on the server, which logs it in. */
public class ActivityRegisterUser extends AppCompatActivity {

    private EditText editEmail, editName, editPassword;
    private CustomDialog customDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_user);
        customDialog = new CustomDialog(this);
        editEmail = findViewById(R.id.editEmail);
        editName = findViewById(R.id.editName);
        editPassword = findViewById(R.id.editPassword);
        editEmail.setText(getIntent().getStringExtra("email"));
        findViewById(R.id.imageGoBack).setOnClickListener(view -> finish());
        // The fields are read and trimmed at click time, so spaces alone count as empty.
        findViewById(R.id.buttonRegister).setOnClickListener(view -> register(getText(editEmail), getText(editPassword)));
    }

    private void register(String email, String password) {
        // Only the first failing check is shown: empty password, then empty email, then a password
        // under 7 characters, so 6 characters are refused and 7 pass. The name is sent as typed,
        // even when empty.
        if (password.isEmpty()) customDialog.createDialog(R.string.empty_fields, getString(R.string.add_password), R.layout.dialog_attention);
        else if (email.isEmpty()) customDialog.createDialog(R.string.empty_fields, getString(R.string.add_email), R.layout.dialog_attention);
        else if (password.length() < 7) customDialog.createDialog(R.string.message_password_length, "", R.layout.dialog_attention);
        else new ServerDatabase(this).user().requestRegister(email, password, getText(editName), (success, error, message) -> {
            // A failed register shows the server's message and leaves the form open for another
            // try.
            if (success) insertDevice();
            else customDialog.createDialog(R.string.server_error, message, R.layout.dialog_attention);
        });
    }

    /** The new owner is logged in: this device is registered, with nobody left to tell of a failure. */
    private void insertDevice() {
        new ServerDatabase(this).device().requestInsert(new EntityDevice(Build.MODEL, Build.MODEL, "ANDROID " + Build.VERSION.RELEASE,
                new Utilities(this).idLogin(), null, customDialog.getVersion()), null);
        finish();
    }

    private String getText(EditText editText) {
        return editText.getText().toString().trim();
    }
}
