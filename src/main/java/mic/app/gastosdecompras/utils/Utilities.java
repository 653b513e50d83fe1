package mic.app.gastosdecompras.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Who is logged in: the owner of the account or one of the owner's sub-users. */
public class Utilities {

    private final SharedPreferences preferences;

    public Utilities(Context context) {
        preferences = new Functions(context).getSharedPreferences();
    }

    public boolean isOwner() {
        return preferences.getBoolean("owner", false);
    }

    public int idLogin() {
        return preferences.getInt("id_login", 0);
    }
}
