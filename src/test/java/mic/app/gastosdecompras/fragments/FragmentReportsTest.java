/*
 * Seeds projects, categories and movements both on the test server and in Room, with project 1
 * selected, then opens ActivityMain. The tests check the ChartView's slices and legend by drawing
 * onto a recording Canvas, and the reports list's per-category sums for a chosen date range, time,
 * category or tapped row. They also check the projects list and its selection. Pull-to-refresh
 * syncs with the server, so rows added on the server or a failing server show up in the screens.
 */
package mic.app.gastosdecompras.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mic.app.gastosdecompras.AppTest;
import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.activities.ActivityMain;
import mic.app.gastosdecompras.database.DatabaseRepeatProcess;
import mic.app.gastosdecompras.database.Room;
import mic.app.gastosdecompras.graphics.ChartView;

/** The chart, the reports screen and the projects screen on rows stored in Room (project 1 selected). */
public class FragmentReportsTest extends AppTest {

    private ActivityMain activity;
    /**
     * These record what draw() sees and are cleared at the start of each draw.
     */
    private final List<String> texts = new ArrayList<>();
    private final List<Integer> colors = new ArrayList<>();
    private float sweeps;

    /** Food, Rent (-), Salary (+), a deleted category; movements around March 2024, one of project 2, two deleted. */
    private void seed() throws Exception {
        server.addUser("o@mail.com", "password0", "O");
        // addUser creates the server's subscription row, which is saved locally so the stored rows
        // can reference fk_subscription 1.
        new DatabaseRepeatProcess(app).saveSubscription(server.rows("subscriptions").get(0));
        store("projects", "[{pk_project:1,project_name:Home},{pk_project:2,project_name:Work},{pk_project:3,project_name:Old,deleted:1}]");
        store("categories", "[{pk_category:1,category_name:Food,sign:'-'},{pk_category:2,category_name:Rent,sign:'-'},"
                + "{pk_category:3,category_name:Salary,sign:'+'},{pk_category:4,category_name:Gone,sign:'-',deleted:1}]");
        Object[][] rows = {{10, "03-01 00:00:00", 1, 1}, {5.5, "03-31 23:59:59", 1, 1}, {100, "02-29 23:59:59", 1, 1},
                {100, "04-01 00:00:00", 1, 1}, {300, "03-10 12:00:00", 2, 1}, {1000, "03-15 09:00:00", 3, 1},
                {7, "03-05 10:00:00", 4, 1}, {50, "03-05 10:00:00", 1, 2}, {60, "03-05 10:00:00", 1, 1}, {70, "03-05 10:00:00", 1, 1, 1}};
        JSONArray movements = new JSONArray();
        // The keys come from the array's length, giving 1 to 10. Only the five-element row is
        // marked deleted.
        for (Object[] r : rows) movements.put(new JSONObject().put("pk_movement", movements.length() + 1).put("amount", r[0]).put("date", "2024-" + r[1])
                .put("fk_category", r[2]).put("fk_project", r[3]).put("deleted", r.length > 4 ? 1 : 0));
        store("movements", movements.toString());
        // Setting local_delete directly keeps the 60 row in Room while the screens must skip it.
        Room.database(app).getOpenHelper().getWritableDatabase().execSQL("UPDATE movements SET local_delete = 1 WHERE amount = 60");
        app.getSharedPreferences("preferences", 0).edit().putInt("project", 1).apply();
        activity = Robolectric.setupActivity(ActivityMain.class);
    }

    /** The rows, on the server and pulled into Room. */
    private void store(String table, String json) throws Exception {
        JSONArray rows = new JSONArray(json);
        for (int i = 0; i < rows.length(); i++)
            server.rows(table).add(rows.getJSONObject(i).put("server_date", "2024-01-01 00:00:00").put("fk_subscription", 1));
        new DatabaseRepeatProcess(app).store(table, rows);
    }

    private String report() {
        ListView list = activity.findViewById(R.id.listReport);
        String[] rows = new String[list.getCount()];
        for (int i = 0; i < rows.length; i++) rows[i] = (String) list.getItemAtPosition(i);
        return Arrays.toString(rows);
    }

    private void date(int control, int month, int day) {
        activity.findViewById(control).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(2024, month - 1, day);
        dialog.findViewById(R.id.buttonOk).performClick();
    }

    /** Lays the view out at that height and draws it, recording texts, background colors and slice sweeps. */
    private void draw(View view, int height) {
        texts.clear();
        colors.clear();
        sweeps = 0;
        // The view is laid out at 480 wide and the given height first, so the chart sizes its
        // legend to that height.
        view.layout(0, 0, 480, height);
        view.draw(new Canvas(Bitmap.createBitmap(480, height, Bitmap.Config.ARGB_8888)) {
            @Override public void drawText(String text, float x, float y, Paint paint) { texts.add(text); }
            @Override public void drawColor(int color) { colors.add(color); }
            // Each arc adds half its sweep, so the 360 check holds when the recorded sweeps total
            // 720 per draw.
            @Override public void drawArc(RectF oval, float start, float sweep, boolean center, Paint paint) { sweeps += sweep / 2; }
        });
    }

    private View chart() {
        activity.findViewById(R.id.buttonChart).performClick();
        // The chart opens in a dialog, and its view is the first child of the content frame.
        return ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Pulls the screen's SwipeRefreshLayout and waits until it stops refreshing. */
    private void refresh() {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        await(() -> !swipe.isRefreshing());
    }

    @Test
    public void chartSumsLegendOthersAndSwipe() throws Exception {
        seed();
        ChartView chart = new ChartView(activity, "-");
        draw(chart, 1000);
        // Project 1's live Food rows are 10, 5.5, 100 and 100, which total 215.50. Rent is 300, so
        // the total is 515.50. That gives 215.5 / 515.5 = 41.80% and 300 / 515.5 = 58.20%. The 60,
        // 70, 50 and Gone rows are left out.
        assertTrue(texts.containsAll(List.of("Home", "Food", "$215.50", "Rent", "$300.00", "41.80%", "58.20%")));
        assertEquals(360, sweeps, 0.01);
        draw(chart, 100);
        // At 100 px tall the legend fits only one row, so Rent is folded into "Others" with its
        // $300.00 and 58.20%.
        assertTrue(texts.containsAll(List.of("Food", "Others", "$300.00", "58.20%")) && !texts.contains("Rent"));
        assertEquals(List.of(Color.WHITE), colors);
        // This drags 300 px down over 200 ms, after which the background switches from white to
        // black.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        Thread.sleep(200);
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, 100, 400, 0));
        draw(chart, 1000);
        assertEquals(List.of(Color.BLACK), colors);
    }

    @Test
    public void reportSumsRangeAndCategory() throws Exception {
        seed();
        date(R.id.textDateFrom, 3, 1);
        date(R.id.textDateTo, 3, 31);
        // Both ends are inclusive to the second: the 00:00:00 row on the 1st and the 23:59:59 row
        // on the 31st count, so Food is 10 + 5.5. Both 100 rows fall outside.
        assertEquals("[Food  -$15.50, Rent  -$300.00, Salary  +$1,000.00]", report());
        activity.findViewById(R.id.textCategory).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listCategories)).performItemClick(null, 1, 0);
        assertEquals("[Rent  -$300.00]", report());
        assertEquals("Rent", ((TextView) activity.findViewById(R.id.textCategory)).getText().toString());
        // A new 1.00 Rent row added on the server appears only after the refresh syncs it, raising
        // the sum to 301.
        server.rows("movements").add(new JSONObject("{pk_movement:20,amount:1,date:'2024-03-02 00:00:00',fk_category:2,fk_project:1,fk_subscription:1}"));
        refresh();
        assertEquals("[Rent  -$301.00]", report());
        server.failing = true;
        refresh();
        assertEquals(app.getString(R.string.server_error), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textTitle)).getText());
    }

    /** The time ends the "to" day; a row tap narrows to its category and back; the chart takes the category's sign. */
    @Test
    public void reportTimeRowTapAndChartSign() throws Exception {
        seed();
        date(R.id.textDateFrom, 3, 1);
        date(R.id.textDateTo, 3, 10);
        assertEquals("[Food  -$10.00, Rent  -$300.00]", report());
        activity.findViewById(R.id.textTime).performClick();
        // The looper is idled so the time picker fragment is committed before it is looked up by
        // its "time" tag.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ((TimePickerDialog) activity.getFragmentManager().findFragmentByTag("time")).getDialog();
        ((RadialPickerLayout) picker.findViewById(com.wdullaer.materialdatetimepicker.R.id.time_picker)).setTime(new Timepoint(11, 59));
        picker.findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        // An 11:59 end on the 10th drops the Rent row at 12:00 that day.
        assertEquals("[Food  -$10.00]", report());
        date(R.id.textDateTo, 3, 31);
        draw(chart(), 1000);
        assertTrue(texts.containsAll(List.of("Food", "Rent", "Salary")));
        ListView list = activity.findViewById(R.id.listReport);
        // Position 2 is Salary. Tapping it narrows the report, and the chart switches to the "+"
        // sign.
        list.performItemClick(null, 2, 0);
        assertEquals("[Salary  +$1,000.00]", report());
        draw(chart(), 1000);
        assertTrue(texts.contains("Salary") && !texts.contains("Food"));
        // Tapping the single remaining row goes back to all three categories.
        list.performItemClick(null, 0, 0);
        assertEquals(3, list.getCount());
    }

    @Test
    public void projectsPickAndRefreshSyncs() throws Exception {
        seed();
        shadowOf(activity).clickMenuItem(R.string.projects);
        ListView list = activity.findViewById(R.id.listProjects);
        // The deleted project is hidden, and project 1, the selected one, is first and checked.
        assertEquals(2, list.getCount());
        assertTrue(list.isItemChecked(0));
        list.performItemClick(null, 1, 0);
        assertEquals(2, new DatabaseRepeatProcess(app).getSelectedProjectPk());
        server.rows("projects").add(new JSONObject("{pk_project:9,project_name:Trip,fk_subscription:1}"));
        refresh();
        // After the sync, Trip sits between Home and Work, and the check follows project 2 to
        // position 2.
        assertEquals("Trip", list.getItemAtPosition(1));
        assertTrue(list.isItemChecked(2));
    }
}
