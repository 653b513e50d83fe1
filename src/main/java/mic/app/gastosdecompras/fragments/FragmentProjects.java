/*
 * Lists the local projects that are neither deleted nor waiting for deletion, with the selected
 * one checked. load reads the rows, builds the adapter from that same list and checks the row
 * whose key matches the stored choice; a pull starts a sync through handleRefresh, and
 * handleFinished stops the spinner and reloads. The static handle methods take the fragment as a
 * parameter and reach its private fields.
 */
package mic.app.gastosdecompras.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;
import java.util.stream.Collectors;

import app.callbacks.ProjectsListener;
import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.database.DatabaseRepeatProcess;
import mic.app.gastosdecompras.database.Room;
import mic.app.gastosdecompras.database.entity.EntityProject;
import mic.app.gastosdecompras.graphics.DispatchPredicate;
import mic.app.gastosdecompras.server.apiV2.ServerDatabase;
import mic.app.gastosdecompras.utils.CustomDialog;
import mic.app.gastosdecompras.utils.Functions;

/** The projects: a tap picks the current one (pref "project"), pull-to-refresh syncs. */
public class FragmentProjects extends Fragment {

    private SwipeRefreshLayout swipeRefresh;
    private ListView listProjects;
    /**
     * Set by load and read by the click listener; a project's position here is its row's position
     * in the list view.
     */
    private List<EntityProject> projects;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_projects, container, false);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        listProjects = view.findViewById(R.id.listProjects);
        swipeRefresh.setOnRefreshListener(new ProjectsListener(this));
        listProjects.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The tap only stores the choice, the check mark moves through the single choice mode, and
        // the reports read the preference on their next load.
        listProjects.setOnItemClickListener((parent, row, position, id) -> new Functions(requireContext())
                .getSharedPreferences().edit().putInt("project", projects.get(position).getPkProject()).apply());
        load();
        return view;
    }

    private void load() {
        projects = Room.database(requireContext()).DaoProject().getAll().stream()
                .filter(project -> new DispatchPredicate(this, 1).test(project)).collect(Collectors.toList());
        listProjects.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_single_choice,
                projects.stream().map(EntityProject::getProjectName).collect(Collectors.toList())));
        int selected = new DatabaseRepeatProcess(requireContext()).getSelectedProjectPk();
        // A stored key that matches no listed project leaves every row unchecked.
        for (int i = 0; i < projects.size(); i++) listProjects.setItemChecked(i, projects.get(i).getPkProject() == selected);
    }

    public static void handleRefresh(FragmentProjects f) {
        new ServerDatabase(f.requireContext()).sync().requestSyncChanges(new ProjectsListener(f));
    }

    public static void handleFinished(FragmentProjects f, boolean success, boolean error, String message) {
        // The sync can finish after the fragment is detached, when requireContext and
        // requireActivity would throw, so it returns first.
        if (!f.isAdded()) return;
        f.swipeRefresh.setRefreshing(false);
        if (error) new CustomDialog(f.requireActivity()).createDialog(R.string.server_error, message, R.layout.dialog_attention);
        f.load();
    }

    public static boolean matchesProject(FragmentProjects f, EntityProject project) {
        return project.getDeleted() == 0 && project.getLocalDeleted() == 0;
    }
}
