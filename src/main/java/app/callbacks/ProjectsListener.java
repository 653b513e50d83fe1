/*
 * Bridges two events, a swipe-to-refresh gesture and a Services completion, to static
 * FragmentProjects handlers, each time passing the fragment held from construction.
 */
package app.callbacks;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import mic.app.gastosdecompras.fragments.FragmentProjects;
import mic.app.gastosdecompras.json.Services;

public final class ProjectsListener implements SwipeRefreshLayout.OnRefreshListener,
        Services.OnFinishHasError {

    public final FragmentProjects projects;

    public ProjectsListener(FragmentProjects projects) {
        this.projects = projects;
    }

    @Override
    public void onRefresh() {
        FragmentProjects.handleRefresh(projects);
    }

    /**
     * The success, error and message values are forwarded unchanged.
     */
    @Override
    public void finished(boolean success, boolean error, String message) {
        FragmentProjects.handleFinished(projects, success, error, message);
    }
}
