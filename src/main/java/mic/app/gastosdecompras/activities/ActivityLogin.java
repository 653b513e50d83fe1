/*
 * Runs the login screen: an email and password login or a Google sign-in both go through
 * requestLogin, which on success registers the device and, for an owner account, offers to switch
 * subscription data and sync before closing. A failed Google sign-in with no server error forwards
 * the email to registration instead. Password recovery is a chain of dialogs: a random code is
 * stored in SharedPreferences under "code" and sent by email, then checked against what the user
 * types, then a new password is sent to the user or sub-user endpoint depending on the owner flag
 * the server returned.
 */
package mic.app.gastosdecompras.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.Volley;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.security.SecureRandom;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.database.DatabaseRepeatProcess;
import mic.app.gastosdecompras.database.entity.EntityDevice;
import mic.app.gastosdecompras.google.GoogleLogin;
import mic.app.gastosdecompras.server.apiV2.ServerDatabase;
import mic.app.gastosdecompras.utils.CustomDialog;
import mic.app.gastosdecompras.utils.Functions;
import mic.app.gastosdecompras.utils.Utilities;

public class ActivityLogin extends AppCompatActivity {

	private static final String TAG = "ACTIVITY_LOGIN";
	/**
	 * Bound in findViewById(); the login button reads both fields trimmed.
	 */
	private EditText editTextEmail, editTextPassword;
	/**
	 * Shared by every error, confirm and recovery dialog, and also supplies the app version for
	 * the device record.
	 */
	private CustomDialog customDialog;
	private DatabaseRepeatProcess databaseRepeatProcess;
	/**
	 * Holds the pending recovery code under "code" and the "changeDataSubscription" flag written
	 * by the subscription dialog.
	 */
	private SharedPreferences preferences;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Volley.newRequestQueue(this);

		// Runs before the views are wired so preferences, dialogs and the repeat-process helper
		// exist before any listener can fire.
		initActivity();
		findViewById();
	}

	/**
	 * Overload with no arguments that binds the views through the framework's findViewById(int)
	 * and attaches the login, back, recover and Google handlers.
	 */
	private void findViewById() {
		editTextEmail = findViewById(R.id.editTextEmail);
		editTextPassword = findViewById(R.id.editTextPassword);

		findViewById(R.id.buttonLogin).setOnClickListener(view -> requestLogin(getText(editTextEmail),
				editTextPassword.getText().toString().trim(), 0));

		findViewById(R.id.imageGoBack).setOnClickListener(this::onBackPressed);
		findViewById(R.id.textRecoverPassword).setOnClickListener(this::onRecoverPasswordClick);

		// The Google callback ignores its result argument and logs in with type 1 and an empty
		// password, which skips local validation.
		new GoogleLogin(this, this, (result, email) -> requestLogin(email, "", 1));
	}

	private void initActivity() {
		Functions function = new Functions(this);
		preferences = function.getSharedPreferences();
		customDialog = new CustomDialog(this);
		databaseRepeatProcess = new DatabaseRepeatProcess(this);
	}

	public void onBackPressed(View v) {
		super.onBackPressed();
		overridePendingTransition(R.anim.fade_in, R.anim.bottom_out);
	}

	@Override
	public boolean onKeyDown(int key, KeyEvent e) {
		if (key == KeyEvent.KEYCODE_BACK)
			onBackPressed(getWindow().getDecorView().findViewById(android.R.id.content));
		return false;
	}

	/**
	 * Type 0 is the email and password form and is validated first; type 1 comes from Google. The
	 * callback's success and error flags pick between requestInsert and manageErrorLogin.
	 */
	public void requestLogin(String email, String password, int type) {
		Log.i(TAG, "saveLogin()");
		if (type == 0 && !validations(email, password))
			return;

		databaseRepeatProcess.login(email, password, type, (success, error, message) -> {
			Log.i(TAG, "databaseRepeatProcess: " + success);
			if (success && !error) requestInsert();
			else manageErrorLogin(error, message, type, email);
		});
	}

	/**
	 * A server error always shows its message. Otherwise a form login reports the user as not
	 * found, while a Google login opens registration with the email prefilled.
	 */
	private void manageErrorLogin(boolean error, String message, int type, String email) {
		Log.i(TAG, "manageErrorLogin: ");

		if (error) customDialog.createDialog(R.string.server_error, message, R.layout.dialog_attention);
		else if (type == 0) customDialog.createDialog(R.string.user_not_found, "", R.layout.dialog_attention);
		else startActivityRegister(email);
	}

	private void startActivityRegister(String email) {
		Log.i(TAG, "startActivityRegister: ");
		Intent intent = new Intent(this, ActivityRegisterUser.class);
		intent.putExtra("email", email);
		startActivity(intent);
		finish();
	}

	/**
	 * Owners see the subscription dialog, which finishes the activity itself; other users finish
	 * at once. The device record is sent in both cases.
	 */
	private void requestInsert() {
		Utilities utilities = new Utilities(this);
		if (utilities.isOwner()) showDialogChangeSubscription();
		else finish();

		insertDevice(utilities);
	}

	private void onRecoverPasswordClick(View view) {
		showDialogRecoverPassword();
	}

	private void showDialogRecoverPassword() {
		final Dialog dialog = customDialog.buildDialog(R.layout.dialog_recover_password);
		EditText editEmail = dialog.findViewById(R.id.editEmail);

		dialog.findViewById(R.id.buttonOk).setOnClickListener(view -> {
			showDialogConnecting(getText(editEmail));
			dialog.dismiss();
		});
		dialog.findViewById(R.id.buttonClose).setOnClickListener(view -> dialog.dismiss());
	}

	private void showDialogConnecting(String email) {
		Log.i(TAG, "showDialogConnecting()");
		final Dialog dialog = customDialog.buildDialog(R.layout.dialog_loading);
		TextView textLine2 = dialog.findViewById(R.id.textLine2);
		textLine2.setText(R.string.send_email_recover_password);
		// nextInt(999979) yields 0 to 999978, so the code ranges from 20 to 999998; for example a
		// draw of 5 gives 25. It is saved before the request so showDialogCode can compare against
		// it.
		int code = new SecureRandom().nextInt(999979) + 20;
		preferences.edit().putInt("code", code).apply();

		requestSendCode(email, code, dialog);
	}

	private void requestSendCode(String email, int code, Dialog dialog) {
		ServerDatabase database = new ServerDatabase(this);
		database.user().requestSendCode(email, String.valueOf(code), false,
				(success, error, message, isOwner) -> {
					// On failure the loading dialog is closed and the server message is shown. On
					// success the isOwner flag from the server is carried forward to choose the
					// password-change endpoint later.
					if (!success) {
						dialog.dismiss();
						customDialog.createDialog(R.string.server_error, message, R.layout.dialog_attention);
						return;
					}

					showDialogCode(email, isOwner);
					dialog.dismiss();
				});
	}

	private void showDialogCode(String email, boolean isOwner) {
		// Reuses the recovery layout: the title is switched to the code prompt and the email field
		// serves as the code input.
		final Dialog dialog = customDialog.buildDialog(R.layout.dialog_recover_password);
		TextView textEmail = dialog.findViewById(R.id.textEmail);
		EditText editCode = dialog.findViewById(R.id.editEmail);
		ImageButton buttonOk = dialog.findViewById(R.id.buttonOk);

		textEmail.setText(R.string.text_add_code);
		buttonOk.setOnClickListener(view -> {
			String text = editCode.getText().toString();
			// Empty input becomes "0" so parseInt does not throw on it. Non-numeric or
			// out-of-range text throws, is recorded to Crashlytics, and is reported as an
			// incorrect code.
			text = text.length() <= 0 ? "0" : text;
			try {
				int number = Integer.parseInt(text);

				if (number == preferences.getInt("code", 0)) {
					// The stored code is removed once it matches, so it works only once.
					preferences.edit().remove("code").apply();
					showDialogChangePassword(email, isOwner);
					dialog.dismiss();
				} else Toast.makeText(this, R.string.code_incorrect, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
				Log.i(TAG, "error " + e.getMessage());
				Toast.makeText(this, R.string.code_incorrect, Toast.LENGTH_SHORT).show();
			}
		});
		dialog.findViewById(R.id.buttonClose).setOnClickListener(view -> dialog.dismiss());
	}

	private void showDialogChangePassword(String email, boolean isOwner) {
		Log.i(TAG, "dialogChangePassword()");
		final Dialog dialog = customDialog.buildDialog(R.layout.dialog_password);
		CheckBox checkBox = dialog.findViewById(R.id.checkEnabled);
		EditText editPassword1 = dialog.findViewById(R.id.editPassword1);
		EditText editPassword2 = dialog.findViewById(R.id.editPassword2);
		// The password layout's checkbox has no role here and is hidden.
		checkBox.setVisibility(View.GONE);
		dialog.findViewById(R.id.buttonOk).setOnClickListener(view -> {
			String password1 = getText(editPassword1), password2 = getText(editPassword2);

			// validatePassword returns true when the input is invalid, so a true result stops here
			// after its dialog is shown.
			if (validatePassword(password1, password2)) return;
			if (isOwner) changePasswordUser(email, password1, dialog);
			else changePasswordSubUser(email, password1, dialog);
		});
		dialog.findViewById(R.id.buttonClose).setOnClickListener(view -> dialog.dismiss());
	}

	/**
	 * Owner accounts change their password through the user endpoint. The dialog closes whether or
	 * not the change succeeds.
	 */
	private void changePasswordUser(String email, String password, Dialog dialog) {
		ServerDatabase database = new ServerDatabase(this);
		database.user().requestChangePasswordLogin(email, password, (success, error, message) -> {
			if (success) Toast.makeText(this, R.string.message_toast_01, Toast.LENGTH_SHORT).show();
			else customDialog.createDialog(R.string.server_error, message, R.layout.dialog_attention);
			dialog.dismiss();
		});
	}

	private void changePasswordSubUser(String email, String password, Dialog dialog) {
		ServerDatabase server = new ServerDatabase(this);
		server.subUser().requestChangePasswordLogin(email, password, (success, error, message) -> {
			if (success) Toast.makeText(this, R.string.message_toast_01, Toast.LENGTH_SHORT).show();
			else customDialog.createDialog(R.string.server_error, message, R.layout.dialog_attention);

			dialog.dismiss();
		});
	}

	/**
	 * Checks run in order: empty, shorter than 8 characters, then a mismatch. Only the first
	 * failure is shown, and true means rejected.
	 */
	private boolean validatePassword(String password1, String password2) {
		Log.i(TAG, "validatePassword: ");
		if (password1.equals("")) {
			customDialog.createDialog(R.string.message_attention_08, "", R.layout.dialog_attention);
			return true;
		} else if (password1.length() < 8) {
			customDialog.createDialog(R.string.message_password_length, "", R.layout.dialog_attention);
			return true;
		} else if (!password1.equals(password2)) {
			customDialog.createDialog(R.string.password_not_match, "", R.layout.dialog_attention);
			return true;
		}

		return false;
	}

	/**
	 * Returns true only when every check passes. Each failing branch shows exactly one dialog,
	 * checking the password's emptiness before the email's; the length floor here is 7 characters,
	 * against 8 in validatePassword.
	 */
	private boolean validations(String email, String password1) {
		Log.i(TAG, "validations()");
		if (password1.isEmpty())
			customDialog.createDialog(R.string.empty_fields, getString(R.string.add_password), R.layout.dialog_attention);
		else if (email.isEmpty())
			customDialog.createDialog(R.string.empty_fields, getString(R.string.add_email), R.layout.dialog_attention);
		else if (!email.matches(".* *."))
			customDialog.createDialog(R.string.message_valid_email, "", R.layout.dialog_attention);
		else if (!password1.matches(".* *."))
			customDialog.createDialog(R.string.message_valid_password, "", R.layout.dialog_attention);
		else if (password1.length() < 7)
			customDialog.createDialog(R.string.message_password_length, "", R.layout.dialog_attention);
		else return true;

		return false;
	}

	private void showDialogChangeSubscription() {
		Log.i(TAG, "showDialogChangeSubscription()");
		final Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm);
		TextView message = dialog.findViewById(R.id.textBody);
		message.setText(R.string.message_login);
		dialog.findViewById(R.id.buttonOk).setOnClickListener(view -> {
			// The subscription data is changed with both arguments 0 before the sync runs. The
			// dialog stays open until the sync succeeds.
			databaseRepeatProcess.changeSubscriptionData(0, 0, result -> requestSyncChanges(dialog));
		});
		dialog.findViewById(R.id.buttonClose).setOnClickListener(view -> {
			// Declining records false for "changeDataSubscription" and closes the screen without
			// syncing.
			preferences.edit().putBoolean("changeDataSubscription", false).apply();
			dialog.dismiss();
			finish();
		});
		dialog.show();
	}

	private void requestSyncChanges(Dialog dialog) {
		ServerDatabase database = new ServerDatabase(this);
		database.sync().requestSyncChanges((success, error, message) -> {
			if (success) {
				// Only a successful sync sets the flag to true and finishes. On failure the
				// confirm dialog stays open so the user can press OK again.
				preferences.edit().putBoolean("changeDataSubscription", true).apply();
				dialog.dismiss();
				finish();
			} else customDialog.createDialog(R.string.server_error, message, R.layout.dialog_attention);
		});
	}

	private void insertDevice(Utilities utilities) {
		EntityDevice device = new EntityDevice();
		device.setModel(Build.MODEL);
		device.setAppVersion(customDialog.getVersion());
		device.setPhoneVersion("ANDROID " + Build.VERSION.RELEASE);

		// The same login id fills either the user or the sub-user foreign key, depending on
		// whether the account is the owner.
		if (utilities.isOwner()) device.setFkUser(utilities.idLogin());
		else device.setFkSubUser(utilities.idLogin());

		ServerDatabase database = new ServerDatabase(this);
		database.device().requestInsert(device, (success, error, message) -> {
			// Only a failed insert is shown to the user. Success has no visible effect.
			if (!success)
				customDialog.createDialog(R.string.server_error, message, R.layout.dialog_attention);
		});
	}

	/**
	 * Shared by the login, recovery and password dialogs so every field is read with surrounding
	 * whitespace removed.
	 */
	private String getText(EditText editText) {
		return editText.getText().toString().trim();
	}
}
