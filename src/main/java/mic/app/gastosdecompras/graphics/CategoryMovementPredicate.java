package mic.app.gastosdecompras.graphics;

import java.util.function.Predicate;

import mic.app.gastosdecompras.database.entity.EntityCategory;
import mic.app.gastosdecompras.database.entity.EntityMovement;
import mic.app.gastosdecompras.fragments.FragmentReports;

/**
 * Tested elements must be EntityMovement instances, or the cast throws ClassCastException.
 */
public final class CategoryMovementPredicate implements Predicate {
    public final EntityCategory category;
    public final int kind;

    public CategoryMovementPredicate(EntityCategory entityCategory, int i) {
        this.kind = i;
        this.category = entityCategory;
    }

    @Override
    public final boolean test(Object obj) {
        switch (this.kind) {
            case 0:
                return ChartView.isMovementOfCategory(this.category, (EntityMovement) obj);
            // Every kind except 0 falls through to the FragmentReports check.
            default:
                return FragmentReports.movementMatchesCategory(this.category, (EntityMovement) obj);
        }
    }
}
