/*
 * Lists the current subscription's sub-users from the local table as a checked list and lets the
 * owner edit one. onCreateView fills the shared subUsers list with the matching rows and builds
 * the adapter. A tap runs edit, which opens the password dialog and sends the update only after
 * validatePassword passes. edit hands the row's index, model and dialog to SubUserFinishCallback,
 * and onSubUserFinished takes the same values plus the server's result to redraw the row or show
 * the error.
 */
package mic.app.gastosdecompras.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.server.listeners.SubUserFinishCallback;
import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.database.DatabaseRepeatProcess;
import mic.app.gastosdecompras.database.Room;
import mic.app.gastosdecompras.database.entity.EntitySubUser;
import mic.app.gastosdecompras.models.ModelSubuser;
import mic.app.gastosdecompras.server.apiV2.ServerDatabase;
import mic.app.gastosdecompras.utils.CustomDialog;

/** The owner's sub-users (checked = enabled): a tap changes one's password and enabled flag on the server. */
public class FragmentSubUsers extends Fragment {

    /**
     * Backing list of the adapter, and the list that row indexes point into; it outlives the view,
     * so it is refilled on each onCreateView.
     */
    private final List<ModelSubuser> subUsers = new ArrayList<>();
    /**
     * Kept as a field so onSubUserFinished can redraw the list after a model's enabled flag
     * changes.
     */
    private ArrayAdapter<ModelSubuser> adapter;
    private CustomDialog customDialog;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        customDialog = new CustomDialog(requireActivity());
        int subscription = new DatabaseRepeatProcess(requireContext()).getSubscription();
        // Without the clear, recreating the view would append every sub-user a second time.
        subUsers.clear();
        // getAll returns sub-users of every subscription, so only rows whose fk_subscription
        // equals the stored subscription are kept; an enabled value of 1 maps to true and any
        // other value to false.
        for (EntitySubUser s : Room.database(requireContext()).DaoSubUser().getAll())
            if (s.getFkSubscription() == subscription) subUsers.add(new ModelSubuser(s.getPkSubUser(), s.getEmail(), s.getName(), s.getEnabled() == 1));
        // The row text comes from ModelSubuser.toString, which is the name and the email on two
        // lines.
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_checked, subUsers) {
            @NonNull @Override
            public View getView(int i, View view, @NonNull ViewGroup parent) {
                CheckedTextView row = (CheckedTextView) super.getView(i, view, parent);
                // The check is set on every bind because recycled rows keep their previous state,
                // and the ListView has no choice mode to set it.
                row.setChecked(subUsers.get(i).enabled);
                return row;
            }
        };
        ListView list = new ListView(requireContext());
        list.setAdapter(adapter);
        // The list has no headers, so the click position is the index into subUsers.
        list.setOnItemClickListener((parent, view, i, id) -> edit(i));
        return list;
    }

    private void edit(int index) {
        ModelSubuser model = subUsers.get(index);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_password);
        CheckBox checkEnabled = dialog.findViewById(R.id.checkEnabled);
        // The box starts at the model's current state, so tapping Ok without touching it resends
        // the same flag.
        checkEnabled.setVisibility(View.VISIBLE);
        checkEnabled.setChecked(model.enabled);
        // When validation fails, nothing is sent and the dialog stays open behind the attention
        // dialog; otherwise the request carries the box's state at the moment of the tap.
        dialog.findViewById(R.id.buttonOk).setOnClickListener(view -> {
            String password = text(dialog, R.id.editPassword1);
            if (validatePassword(password, text(dialog, R.id.editPassword2)))
                new ServerDatabase(requireContext()).subUser().requestUpdate(model.pk, password, checkEnabled.isChecked(),
                        new SubUserFinishCallback(this, index, model, dialog));
        });
        dialog.findViewById(R.id.buttonClose).setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * The id must point to an EditText in the dialog, or the cast throws.
     */
    private static String text(Dialog dialog, int id) { return ((EditText) dialog.findViewById(id)).getText().toString(); }

    private boolean validatePassword(String password1, String password2) {
        // Checks run in order: empty, shorter than 8, not equal. For example, "abc" gets the
        // length message and "abcdefgh" against "abcdefgX" gets the mismatch message. A result of
        // 0 means the password passed, so this screen never sends an empty password.
        int message = password1.isEmpty() ? R.string.message_attention_08 : password1.length() < 8 ? R.string.message_password_length
                : !password1.equals(password2) ? R.string.password_not_match : 0;
        if (message != 0) customDialog.createDialog(message, "", R.layout.dialog_attention);
        return message == 0;
    }

    /** The server saved the sub-user (the local row too): the row shows it; else the server's message. */
    public static void onSubUserFinished(FragmentSubUsers fragment, int index, ModelSubuser model, Dialog dialog,
                                         boolean success, boolean error, String message) {
        // On failure the server's message is shown as the detail, and the edit dialog stays open
        // so the owner can retry.
        if (!success) { fragment.customDialog.createDialog(R.string.server_error, message, R.layout.dialog_attention); return; }
        // The model takes the box's current state, and notifyDataSetChanged then redraws the row's
        // check through getView.
        model.enabled = ((CheckBox) dialog.findViewById(R.id.checkEnabled)).isChecked();
        fragment.adapter.notifyDataSetChanged();
        dialog.dismiss();
    }
}
