/*
 * Lets one View.OnClickListener class serve several FragmentReports click targets: each instance
 * holds the fragment and a kind, and each click calls the static handler for that kind with the
 * clicked view.
 */
package app.callbacks;

import android.view.View;

import mic.app.gastosdecompras.fragments.FragmentReports;

public final class ReportsClickListener implements View.OnClickListener {

    public final int kind;
    public final FragmentReports reports;

    public ReportsClickListener(FragmentReports reports, int kind) {
        this.kind = kind;
        this.reports = reports;
    }

    @Override
    public final void onClick(View v) {
        // Kinds 0 to 3 map to the first through fourth handlers; 4 and any other value, such as
        // -1, go to handleOtherClick.
        switch (kind) {
            case 0:
                FragmentReports.handleFirstClick(reports, v);
                break;
            case 1:
                FragmentReports.handleSecondClick(reports, v);
                break;
            case 2:
                FragmentReports.handleThirdClick(reports, v);
                break;
            case 3:
                FragmentReports.handleFourthClick(reports, v);
                break;
            default:
            case 4:
                FragmentReports.handleOtherClick(reports, v);
                break;
        }
    }
}
