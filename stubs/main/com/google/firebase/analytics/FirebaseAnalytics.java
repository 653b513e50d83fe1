// Stand-in for Firebase Analytics (not served here): only the members the app calls; events go to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    public static final String EVENT_SCREEN_VIEW = "screen_view";
    public static final String PARAM_SCREEN_NAME = "screen_name";

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        Log.i("Analytics", name + " " + params);
    }
}
