/*
 * Builds and shows the app's dialogs from layouts and routes their buttons to the static handlers
 * here through listener objects that carry this instance and an index. State is kept per instance.
 * dialogCategory sets the sign and the OnCategory receiver that its add button reads later.
 * dialogMovement sets the open movement dialog and its OnFinished, and setCategory, onSecondClick
 * and onThirdClick use that dialog, so dialogMovement must run before them. New categories and
 * movements are first stored in Room to get a key, then sent to the server. onCategoryFinished and
 * onMovementFinished then store the entity again, re-enable the button, tell the listener and
 * close the dialog.
 */
package mic.app.gastosdecompras.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.server.listeners.DispatchFinishCallback;
import dialog.listeners.DateClickListener;
import dialog.listeners.DialogActionClickListener;
import dialog.listeners.DialogClickListener;
import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.database.DatabaseRepeatProcess;
import mic.app.gastosdecompras.database.Room;
import mic.app.gastosdecompras.database.entity.EntityCategory;
import mic.app.gastosdecompras.database.entity.EntityMovement;
import mic.app.gastosdecompras.graphics.DispatchPredicate;
import mic.app.gastosdecompras.server.apiV2.ServerDatabase;

/** The app's dialogs: messages, a date, the category chooser and a new movement (its open dialog is kept here). */
public class CustomDialog {

    public interface OnUpdatedDate { void updated(String date); }

    public interface OnCategory { void getCategory(int id); }

    public interface OnFinished { void onFinish(boolean result); }

    private final Activity activity;
    private final Room room;
    private final DatabaseRepeatProcess repeat;
    /**
     * Sign of the categories the chooser lists and that new ones get; "-" until dialogCategory
     * sets it.
     */
    private String sign = "-";
    private OnCategory onCategory;
    /**
     * The open new-movement dialog; null until dialogMovement runs.
     */
    private Dialog movement;
    private OnFinished onFinished;
    /**
     * Category picked for the movement being entered; null means none yet, which onThirdClick
     * refuses.
     */
    private EntityCategory category;

    public CustomDialog(Activity activity) {
        this.activity = activity;
        room = Room.database(activity);
        repeat = new DatabaseRepeatProcess(activity);
    }

    public Dialog buildDialog(int layout) {
        Dialog dialog = new Dialog(activity);
        // requestWindowFeature must come before setContentView, since Android rejects feature
        // requests once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }

    public void createDialog(int title, String message, int layout) {
        Dialog dialog = buildDialog(layout);
        ((TextView) dialog.findViewById(R.id.textTitle)).setText(title);
        ((TextView) dialog.findViewById(R.id.textBody)).setText(message);
        dialog.findViewById(R.id.buttonOk).setOnClickListener(new DialogActionClickListener(this, dialog, 0));
    }

    public String getVersion() {
        try {
            String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            // versionName may be null; callers always get a string, "" when there is none.
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public void dialogDate(String date, OnUpdatedDate listener) {
        Dialog dialog = buildDialog(R.layout.dialog_date);
        DatePicker picker = dialog.findViewById(R.id.datePicker);
        // Only a text starting with four digits, a dash, two digits, a dash and two digits moves
        // the picker; its month is lowered by one because DatePicker months count from 0. Any
        // other or null text leaves the picker's default.
        if (date != null && date.matches("\\d{4}-\\d\\d-\\d\\d.*")) picker.updateDate(Integer.parseInt(date.substring(0, 4)),
                Integer.parseInt(date.substring(5, 7)) - 1, Integer.parseInt(date.substring(8, 10)));
        dialog.findViewById(R.id.buttonOk).setOnClickListener(new DateClickListener(this, listener, dialog, 0));
        dialog.findViewById(R.id.buttonClose).setOnClickListener(new DateClickListener(this, listener, dialog, 1));
    }

    public static void onFirstDateClick(CustomDialog customDialog, OnUpdatedDate listener, Dialog dialog, View view) {
        DatePicker picker = dialog.findViewById(R.id.datePicker);
        // The month goes back up by one and every part is zero-padded: picker month 0 and day 5
        // give "-01-05".
        listener.updated(String.format(Locale.US, "%04d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
        dialog.dismiss();
    }

    public static void onSecondDateClick(CustomDialog customDialog, OnUpdatedDate listener, Dialog dialog, View view) {
        dialog.dismiss();
    }

    /** Categories of that sign; a tap gives its pk, the add button saves a new one of that sign and gives its pk. */
    public void dialogCategory(String sign, OnCategory listener) {
        // sign and onCategory are kept on the instance because matchesCategory and the add button
        // read them after this method returns.
        this.sign = sign;
        onCategory = listener;
        Dialog dialog = buildDialog(R.layout.dialog_category);
        List<EntityCategory> categories = new ArrayList<>();
        List<String> names = new ArrayList<>();
        DispatchPredicate predicate = new DispatchPredicate(this, 4);
        // categories and names grow together, so a list position indexes the matching category.
        for (EntityCategory c : room.DaoCategory().getAll()) if (predicate.test(c)) { categories.add(c); names.add(c.getCategoryName()); }
        ListView list = dialog.findViewById(R.id.listCategories);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Gives the pk the tapped category holds at that moment.
            listener.getCategory(categories.get(position).getPkCategory());
            dialog.dismiss();
        });
        dialog.findViewById(R.id.buttonAdd).setOnClickListener(new DialogActionClickListener(this, dialog, 1));
    }

    public static boolean matchesCategory(CustomDialog customDialog, EntityCategory category) {
        // A category must be undeleted both on the server and locally and have the chooser's sign:
        // a "+" chooser skips every "-" category.
        return category.getDeleted() == 0 && category.getLocalDeleted() == 0 && category.getSign().equals(customDialog.sign);
    }

    public static void onFirstDialogClick(CustomDialog customDialog, Dialog dialog, View view) {
        dialog.dismiss();
    }

    /** The chooser's add button: stored here first (so the server's key can replace it), then sent. */
    public static void onSecondDialogClick(CustomDialog cd, Dialog dialog, View view) {
        String name = ((EditText) dialog.findViewById(R.id.editCategory)).getText().toString().trim();
        // An empty name only shows the attention dialog; the chooser stays open and nothing is
        // stored.
        if (name.isEmpty()) {
            cd.createDialog(R.string.empty_fields, cd.activity.getString(R.string.add_category_name), R.layout.dialog_attention);
            return;
        }
        EntityCategory category = new EntityCategory(name, cd.sign);
        category.setFkSubscription(cd.repeat.getSubscription());
        // The Room upsert result becomes the local key, so the category has a key before the
        // server answers.
        category.setPkCategory((int) cd.room.DaoCategory().upsert(category));
        // The button stays disabled until onCategoryFinished runs, so a second tap cannot start
        // another insert.
        view.setEnabled(false);
        // The lambda reads the pk when it runs, after the reply, and ignores result, so the
        // category is handed on whether or not the insert succeeded.
        OnFinished chosen = result -> cd.onCategory.getCategory(category.getPkCategory());
        new ServerDatabase(cd.activity).category().requestInsert(category, new DispatchFinishCallback(cd, cd.room, category, view, chosen, dialog, 2));
    }

    /** Success: the entity holds the server's key; failure: it waits for the sync (local_update 1). */
    public static void onCategoryFinished(CustomDialog customDialog, Room room, EntityCategory category, View view,
                                          OnFinished listener, Dialog dialog, boolean success, boolean error, String message) {
        // Stores the entity as the reply left it, so the server's key or the waiting state is kept
        // locally.
        room.DaoCategory().upsert(category);
        view.setEnabled(true);
        listener.onFinish(success);
        dialog.dismiss();
    }

    public void dialogMovement(OnFinished listener) {
        onFinished = listener;
        movement = buildDialog(R.layout.dialog_movement);
        // Starts with no category; toggling the income box later clears it again, since a category
        // of the other sign no longer fits.
        setCategory(null);
        ((TextView) movement.findViewById(R.id.textDate)).setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        ((CheckBox) movement.findViewById(R.id.checkIncome)).setOnCheckedChangeListener((button, checked) -> setCategory(null));
        movement.findViewById(R.id.textDate).setOnClickListener(new DialogClickListener(this, 0));
        movement.findViewById(R.id.textCategory).setOnClickListener(new DialogClickListener(this, 1));
        movement.findViewById(R.id.buttonOk).setOnClickListener(new DialogClickListener(this, 2));
        movement.findViewById(R.id.buttonClose).setOnClickListener(new DialogActionClickListener(this, movement, 0));
    }

    private void setCategory(EntityCategory category) {
        this.category = category;
        ((TextView) movement.findViewById(R.id.textCategory)).setText(category == null ? "" : category.getCategoryName());
    }

    public static void onFirstClick(CustomDialog customDialog, View view) {
        TextView date = (TextView) view;
        // date::setText writes the picked date back into the tapped view.
        customDialog.dialogDate(date.getText().toString(), date::setText);
    }

    public static void onSecondClick(CustomDialog cd, View view) {
        // The sign follows the income box, "+" when checked. The returned pk is matched against
        // every category, and no match leaves the choice as it was.
        cd.dialogCategory(((CheckBox) cd.movement.findViewById(R.id.checkIncome)).isChecked() ? "+" : "-", id -> {
            for (EntityCategory c : cd.room.DaoCategory().getAll()) if (c.getPkCategory() == id) cd.setCategory(c);
        });
    }

    /** Save: an amount and a category are needed; a movement whose category still waits for the sync waits too. */
    public static void onThirdClick(CustomDialog cd, View view) {
        String amount = ((EditText) cd.movement.findViewById(R.id.editAmount)).getText().toString().trim();
        // The amount must contain a digit and a category must be chosen, checked in that order:
        // "abc" gives add_amount, while "12" with no category gives choose_category.
        int refused = !amount.matches(".*\\d.*") ? R.string.add_amount : cd.category == null ? R.string.choose_category : 0;
        if (refused != 0) {
            cd.createDialog(R.string.empty_fields, cd.activity.getString(refused), R.layout.dialog_attention);
            return;
        }
        EntityMovement movement = new EntityMovement();
        movement.setAmount(Double.parseDouble(amount));
        movement.setFkCategory(cd.category.getPkCategory());
        movement.setFkProject(cd.repeat.getSelectedProjectPk());
        // The chosen date gets the current time of day appended, giving "yyyy-MM-dd HH:mm:ss".
        movement.setDate(((TextView) cd.movement.findViewById(R.id.textDate)).getText()
                + new SimpleDateFormat(" HH:mm:ss", Locale.US).format(new Date()));
        movement.setFkSubscription(cd.repeat.getSubscription());
        // Stored locally first, so the movement exists even if the request fails.
        movement.setPkMovement((int) cd.room.DaoMovement().upsert(movement));
        view.setEnabled(false);
        DispatchFinishCallback callback = new DispatchFinishCallback(cd, movement, cd.room, view, cd.onFinished, cd.movement, 3);
        // A category still waiting for the sync (local_update 1) makes the movement wait too: the
        // callback hears a failure at once and no request is sent.
        if (cd.category.getLocalUpdate() == 1) callback.finished(false, true, "");
        else new ServerDatabase(cd.activity).movement().requestInsert(movement, callback);
    }

    public static void onMovementFinished(CustomDialog customDialog, EntityMovement movement, Room room, View view,
                                          OnFinished listener, Dialog dialog, boolean success, boolean error, String message) {
        // Stores the movement as the reply left it, then re-enables the button, reports and closes
        // the dialog.
        room.DaoMovement().upsert(movement);
        view.setEnabled(true);
        listener.onFinish(success);
        dialog.dismiss();
    }
}
