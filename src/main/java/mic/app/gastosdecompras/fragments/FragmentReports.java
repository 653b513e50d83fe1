/*
 * Builds a report of the selected project's movements: load reads them, skips categories whose
 * filter test fails, and sums each category's movements in the date and time range into a row
 * showing name, sign and formatted total. The controls open date, category and time pickers or a
 * full-screen chart, and the pickers' results come back through handleDateUpdated, handleCategory
 * and handleTimeSet, each of which stores the choice and reloads. load must run before any
 * movement is checked, since movementMatchesCategory reads the static range that load sets.
 */
package mic.app.gastosdecompras.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import app.callbacks.ReportsClickListener;
import app.callbacks.ReportsListener;
import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.database.DatabaseRepeatProcess;
import mic.app.gastosdecompras.database.Room;
import mic.app.gastosdecompras.database.entity.EntityCategory;
import mic.app.gastosdecompras.database.entity.EntityMovement;
import mic.app.gastosdecompras.graphics.CategoryMovementPredicate;
import mic.app.gastosdecompras.graphics.ChartView;
import mic.app.gastosdecompras.graphics.DispatchPredicate;
import mic.app.gastosdecompras.models.ModelCategory;
import mic.app.gastosdecompras.server.apiV2.ServerDatabase;
import mic.app.gastosdecompras.utils.Currency;
import mic.app.gastosdecompras.utils.CustomDialog;

/**
 * The current project's movements from the "from" day to the "to" day at the chosen time (inclusive),
 * summed by category (all, or the one chosen; tapping a row narrows to its category and back).
 */
public class FragmentReports extends Fragment {

    /**
     * Static so that movementMatchesCategory, which gets no fragment, can read them; every reports
     * fragment shares them and the last load sets them.
     */
    private static String start, end;
    /**
     * time is HH:mm and ends the range on the to day; sign stays +- while all categories show.
     */
    private String dateFrom, dateTo, time = "23:59", sign = "+-";
    /**
     * category 0 means all categories; editing is 0 while the from date is picked and 1 for the to
     * date.
     */
    private int category, editing;
    private TextView textDateFrom, textDateTo, textCategory, textTime;
    private SwipeRefreshLayout swipeRefresh;
    private ListView listReport;
    private List<EntityCategory> categories;
    private final List<ModelCategory> report = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reports, container, false);
        textDateFrom = view.findViewById(R.id.textDateFrom);
        textDateTo = view.findViewById(R.id.textDateTo);
        textCategory = view.findViewById(R.id.textCategory);
        textTime = view.findViewById(R.id.textTime);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        listReport = view.findViewById(R.id.listReport);
        View[] controls = {textDateFrom, textDateTo, textCategory, textTime, view.findViewById(R.id.buttonChart)};
        // Each control's listener gets its index, 0 to 4 in this array order.
        for (int i = 0; i < controls.length; i++) controls[i].setOnClickListener(new ReportsClickListener(this, i));
        swipeRefresh.setOnRefreshListener(new ReportsListener(this));
        // Finds the tapped row's category: with all shown it narrows to that category, otherwise 0
        // returns to all. When no category matches, nothing happens.
        listReport.setOnItemClickListener((parent, row, position, id) -> categories.stream()
                .filter(entity -> new DispatchPredicate(report.get(position), 3).test(entity)).findFirst()
                .ifPresent(entity -> handleCategory(this, category == 0 ? entity.getPkCategory() : 0)));
        dateTo = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // The first 8 characters are yyyy-MM-, so the range starts on the first day of the current
        // month.
        dateFrom = dateTo.substring(0, 8) + "01";
        load();
        return view;
    }

    private void load() {
        start = dateFrom + " 00:00:00";
        // Seconds are fixed at :59, so with time 14:30 a movement at 14:30:59 on the to day still
        // counts.
        end = dateTo + " " + time + ":59";
        Room room = Room.database(requireContext());
        Currency currency = new Currency(requireContext());
        List<EntityMovement> movements = room.DaoMovement().getList(new DatabaseRepeatProcess(requireContext()).getSelectedProjectPk());
        categories = room.DaoCategory().getAll();
        // The report is rebuilt on every load, and the label and sign go back to all categories
        // unless a chosen category passes below.
        report.clear();
        textCategory.setText(R.string.all_categories);
        sign = "+-";
        for (EntityCategory entity : categories) {
            if (!new DispatchPredicate(this, 2).test(entity)) continue;
            List<EntityMovement> list = movements.stream().filter(movement -> new CategoryMovementPredicate(entity, 1).test(movement)).collect(Collectors.toList());
            if (category != 0) { // only the chosen category passes the filter
                textCategory.setText(entity.getCategoryName());
                sign = entity.getSign();
            }
            // Categories with no movement in range get no row; movements of 10.5 and 4.5 give a
            // row with 15.0 and a count of 2.
            if (!list.isEmpty()) report.add(new ModelCategory(entity.getCategoryName(),
                    list.stream().mapToDouble(EntityMovement::getAmount).sum(), list.size(), entity.getSign(), entity.getPkCategory()));
        }
        textDateFrom.setText(dateFrom);
        textDateTo.setText(dateTo);
        textTime.setText(time);
        listReport.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, report.stream()
                .map(model -> model.getCategory() + "  " + model.getSign() + currency.format(model.getAmount())).collect(Collectors.toList())));
    }

    public static void handleFirstClick(FragmentReports f, View v) {
        f.editing = 0;
        new CustomDialog(f.requireActivity()).dialogDate(f.dateFrom, new ReportsListener(f));
    }

    public static void handleSecondClick(FragmentReports f, View v) {
        f.editing = 1;
        new CustomDialog(f.requireActivity()).dialogDate(f.dateTo, new ReportsListener(f));
    }

    public static void handleThirdClick(FragmentReports f, View v) {
        new CustomDialog(f.requireActivity()).dialogCategory("-", new ReportsListener(f));
    }

    public static void handleFourthClick(FragmentReports f, View v) {
        // time is HH:mm, so characters 0-1 give the hour and 3 onward the minute: 23:59 gives 23
        // and 59.
        TimePickerDialog.newInstance(new ReportsListener(f), Integer.parseInt(f.time.substring(0, 2)),
                Integer.parseInt(f.time.substring(3)), true).show(f.requireActivity().getFragmentManager(), "time");
    }

    public static void handleOtherClick(FragmentReports f, View v) {
        Dialog dialog = new Dialog(f.requireActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(new ChartView(f.requireActivity(), f.sign));
        dialog.show();
    }

    public static void handleRefresh(FragmentReports f) {
        new ServerDatabase(f.requireContext()).sync().requestSyncChanges(new ReportsListener(f));
    }

    public static void handleFinished(FragmentReports f, boolean success, boolean error, String message) {
        if (!f.isAdded()) return;
        f.swipeRefresh.setRefreshing(false);
        if (error) new CustomDialog(f.requireActivity()).createDialog(R.string.server_error, message, R.layout.dialog_attention);
        f.load();
    }

    public static void handleDateUpdated(FragmentReports f, String date) {
        if (f.editing == 0) f.dateFrom = date; else f.dateTo = date;
        f.load();
    }

    public static void handleCategory(FragmentReports f, int id) {
        f.category = id;
        f.load();
    }

    public static void handleTimeSet(FragmentReports f, RadialPickerLayout view, int hour, int minute, int second) {
        // The picker's seconds are dropped, since load always adds :59.
        f.time = String.format(Locale.US, "%02d:%02d", hour, minute);
        f.load();
    }

    /** The category's movement, not waiting for deletion, dated within the report's range. */
    public static boolean movementMatchesCategory(EntityCategory category, EntityMovement movement) {
        // Both ends are inclusive, and the text comparison orders correctly because both sides use
        // yyyy-MM-dd HH:mm:ss.
        return movement.getFkCategory() == category.getPkCategory() && movement.getLocalDeleted() == 0
                && movement.getDate().compareTo(start) >= 0 && movement.getDate().compareTo(end) <= 0;
    }

    public static boolean filterCategory(FragmentReports f, EntityCategory category) {
        // Deleted categories never pass, and with category 0 every other one does.
        return category.getDeleted() == 0 && (f.category == 0 || category.getPkCategory() == f.category);
    }

    public static boolean matchesModelCategory(ModelCategory model, EntityCategory category) {
        return category.getPkCategory() == model.getPk();
    }
}
