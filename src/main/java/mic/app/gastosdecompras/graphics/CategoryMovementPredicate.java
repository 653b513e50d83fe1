/*
 * Filters movements by one category, with a kind code choosing which of two category-matching
 * checks decides the result.
 */
package mic.app.gastosdecompras.graphics;

import java.util.function.Predicate;

import mic.app.gastosdecompras.database.entity.EntityCategory;
import mic.app.gastosdecompras.database.entity.EntityMovement;
import mic.app.gastosdecompras.fragments.FragmentReports;

public final class CategoryMovementPredicate implements Predicate<EntityMovement> {
    public final EntityCategory category;
    /**
     * Kind 0 sends each test to the chart view's check, and any other value, negatives included,
     * sends it to the reports fragment's check.
     */
    public final int kind;

    public CategoryMovementPredicate(EntityCategory category, int kind) {
        this.kind = kind;
        this.category = category;
    }

    @Override
    public final boolean test(EntityMovement movement) {
        switch (this.kind) {
            case 0:
                return ChartView.isMovementOfCategory(this.category, movement);
            default:
                return FragmentReports.movementMatchesCategory(this.category, movement);
        }
    }
}
