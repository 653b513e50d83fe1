/*
 * Hosts one screen at a time in a frame made in code, starting on the reports, and turns each
 * options-menu choice into a fragment swap, a movement dialog, the login screen, or a backup or
 * restore request. show replaces whatever the frame holds and applies the change at once with
 * commitNow.
 */
package mic.app.gastosdecompras.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.backup.BackupFinishListener;
import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.fragments.FragmentProjects;
import mic.app.gastosdecompras.fragments.FragmentReports;
import mic.app.gastosdecompras.fragments.FragmentSubUsers;
import mic.app.gastosdecompras.json.BackupsServer;
import mic.app.gastosdecompras.utils.CustomDialog;

/** The start: the reports, projects and sub-users screens, and the menu's actions. */
public class ActivityMain extends AppCompatActivity {

    /**
     * Each string id is both the menu item's id and its title, and the menu keeps this order; a
     * new entry also needs a branch in onOptionsItemSelected, or it falls through to the
     * superclass.
     */
    private static final int[] ITEMS = {R.string.reports, R.string.projects, R.string.sub_users,
            R.string.add_movement, R.string.login, R.string.backup, R.string.restore};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        // show() replaces into this id, and the fragment manager needs the id to restore the
        // fragment after recreation.
        frame.setId(R.id.content_main);
        setContentView(frame);
        // After recreation the restored fragment stays, so only a first start adds the reports.
        if (savedInstanceState == null) show(new FragmentReports());
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment).commitNow();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int item : ITEMS) menu.add(Menu.NONE, item, Menu.NONE, item);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        BackupsServer backups = new BackupsServer(this);
        // Add movement swaps in a fresh reports fragment once the dialog gives its result, so the
        // new movement shows whichever screen was open.
        if (id == R.string.reports) show(new FragmentReports());
        else if (id == R.string.projects) show(new FragmentProjects());
        else if (id == R.string.sub_users) show(new FragmentSubUsers());
        else if (id == R.string.add_movement) new CustomDialog(this).dialogMovement(result -> show(new FragmentReports()));
        else if (id == R.string.login) startActivity(new Intent(this, ActivityLogin.class));
        else if (id == R.string.backup) backups.backup(new BackupFinishListener(backups, 0));
        else if (id == R.string.restore) backups.chooseRestore(new BackupFinishListener(backups, 1));
        else return super.onOptionsItemSelected(item);
        return true;
    }
}
