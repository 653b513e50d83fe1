/*
 * Connects the activity's Google button to the Play services account chooser, limited to Google
 * accounts, and passes the chosen account name to OnLogin. The launcher is registered in the
 * constructor, so the object must be built before the activity reaches the STARTED state. Only a
 * RESULT_OK result reaches the listener, and always with true; a cancelled chooser calls nothing.
 */
package mic.app.gastosdecompras.google;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.AccountPicker;

import java.util.Arrays;

import mic.app.gastosdecompras.R;

/** The login screen's Google button: Play services' account chooser gives the account's email to the listener. */
public class GoogleLogin {

    public interface OnLogin { void onLogin(boolean result, String email); }

    public GoogleLogin(AppCompatActivity activity, Context context, OnLogin listener) {
        ActivityResultLauncher<Intent> chooser = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) listener.onLogin(true, result.getData().getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        });
        // Restricting the chooser to the "com.google" type means KEY_ACCOUNT_NAME holds the
        // account's email address.
        activity.findViewById(R.id.buttonGoogle).setOnClickListener(view -> chooser.launch(AccountPicker.newChooseAccountIntent(
                new AccountPicker.AccountChooserOptions.Builder().setAllowableAccountsTypes(Arrays.asList("com.google")).build())));
    }
}
