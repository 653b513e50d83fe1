/*
 * Bundles a target object and a kind code into one predicate that dispatches each test to a static
 * check, casting the target and the tested object to the types that check expects and returning
 * its answer unchanged.
 */
package mic.app.gastosdecompras.graphics;

import java.util.function.Predicate;

import mic.app.gastosdecompras.database.entity.EntityCategory;
import mic.app.gastosdecompras.database.entity.EntityProject;
import mic.app.gastosdecompras.fragments.FragmentProjects;
import mic.app.gastosdecompras.fragments.FragmentReports;
import mic.app.gastosdecompras.models.ModelCategory;
import mic.app.gastosdecompras.utils.CustomDialog;

public final class DispatchPredicate implements Predicate {
    public final int kind;
    /**
     * Its runtime type must fit the kind: a String for 0, the projects fragment for 1, the reports
     * fragment for 2, a category model for 3, a dialog otherwise; a mismatch throws
     * ClassCastException only when test runs.
     */
    public final Object target;

    public DispatchPredicate(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean test(Object obj) {
        // Tested objects must be EntityProject for kind 1 and EntityCategory for every other kind.
        switch (this.kind) {
            case 0:
                return ChartView.hasSign((String) this.target, (EntityCategory) obj);
            case 1:
                return FragmentProjects.matchesProject((FragmentProjects) this.target, (EntityProject) obj);
            case 2:
                return FragmentReports.filterCategory((FragmentReports) this.target, (EntityCategory) obj);
            case 3:
                return FragmentReports.matchesModelCategory((ModelCategory) this.target, (EntityCategory) obj);
            default:
                return CustomDialog.matchesCategory((CustomDialog) this.target, (EntityCategory) obj);
        }
    }
}
