/*
 * Wraps a Context to read the app's private preferences store, find the selected project's name by
 * matching the stored "project" key against every project in Room, format percentages, and look up
 * string resources.
 */
package mic.app.gastosdecompras.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import mic.app.gastosdecompras.database.Room;
import mic.app.gastosdecompras.database.entity.EntityProject;

public class Functions {

    private final Context context;

    public Functions(Context context) {
        this.context = context;
    }

    public SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /** Name of the selected project, or "" when none is selected. */
    public String getCurrentProject() {
        // An unset key reads as 0, and the scan runs over all projects on each call.
        int pk = getSharedPreferences().getInt("project", 0);
        for (EntityProject project : Room.database(context).DaoProject().getAll())
            if (project.getPkProject() == pk) return project.getProjectName();
        return "";
    }

    public String percentDouble(double percent) {
        // For example, 41.8 becomes "41.80%"; Locale.US keeps the decimal point a dot.
        return String.format(Locale.US, "%.2f%%", percent);
    }

    public String getstr(int id) {
        return context.getString(id);
    }
}
