/*
 * Gathers five FragmentReports callbacks in one object: swipe refresh, a Services completion, a
 * category pick and a date update from CustomDialog, and a time choice from the date-time picker
 * library. Each forwards its arguments, together with the fragment, to the matching static
 * FragmentReports handler without changing them.
 */
package app.callbacks;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import mic.app.gastosdecompras.fragments.FragmentReports;
import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.utils.CustomDialog;

public final class ReportsListener implements SwipeRefreshLayout.OnRefreshListener,
        Services.OnFinishHasError, CustomDialog.OnCategory, CustomDialog.OnUpdatedDate,
        TimePickerDialog.OnTimeSetListener {

    public final FragmentReports reports;

    public ReportsListener(FragmentReports reports) {
        this.reports = reports;
    }

    @Override
    public void onRefresh() {
        FragmentReports.handleRefresh(reports);
    }

    @Override
    public void finished(boolean success, boolean error, String message) {
        FragmentReports.handleFinished(reports, success, error, message);
    }

    @Override
    public void updated(String date) {
        FragmentReports.handleDateUpdated(reports, date);
    }

    @Override
    public void getCategory(int id) {
        FragmentReports.handleCategory(reports, id);
    }

    /**
     * The picker library supplies hourOfDay on the 24-hour scale, 0 to 23, and it reaches the
     * handler as given.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        FragmentReports.handleTimeSet(reports, view, hourOfDay, minute, second);
    }

}
