/*
 * Each construction logs one screen_view event named after the simple class name of the given
 * context, so callers must pass the activity itself rather than the application context.
 */
package mic.app.gastosdecompras.google;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/** Records the screen that shows with Firebase Analytics. */
public class SetAnalytics {

    public SetAnalytics(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.PARAM_SCREEN_NAME, context.getClass().getSimpleName());
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.EVENT_SCREEN_VIEW, bundle);
    }
}
