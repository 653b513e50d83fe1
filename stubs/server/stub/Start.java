// Starts the app under Robolectric (its host here) with the app server stand-in, and prints the first screen's texts.
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import mic.app.gastosdecompras.activities.ActivityMain;
import mic.app.gastosdecompras.utils.Functions;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void main() {
        AppServer server = AppServer.start();
        try {
            new Functions(RuntimeEnvironment.getApplication()).getSharedPreferences().edit()
                    .putString("server_url", server.url()).apply();
            ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + activity.getTitle() + " (server stand-in at " + server.url() + ")");
            RoboMenu menu = new RoboMenu(activity);
            activity.onCreateOptionsMenu(menu);
            for (int i = 0; i < menu.size(); i++) System.out.println("[menu] " + menu.getItem(i).getTitle());
            print(activity.findViewById(android.R.id.content));
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) System.out.println(shown);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
