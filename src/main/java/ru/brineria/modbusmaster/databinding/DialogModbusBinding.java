/*
 * Binds the dialog_modbus layout, a form of buttons, edit fields, a spinner and labels, to typed
 * fields. inflate creates the view tree, and bind resolves thirteen child views by id in a fixed
 * order, stopping at the first one that is absent. Only a fully resolved set reaches the private
 * constructor, so callers can use every field without null checks.
 */
package ru.brineria.modbusmaster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.brineria.modbusmaster.R;

public final class DialogModbusBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    
    @NonNull
    public final Button btModbusCancel;
    
    @NonNull
    public final Button btModbusOk;
    
    @NonNull
    public final EditText editCount;
    
    @NonNull
    public final EditText editStart;
    
    @NonNull
    public final EditText editTextId;
    
    @NonNull
    public final EditText editTextTimeout;
    
    @NonNull
    public final Spinner spinner;
    
    @NonNull
    public final TextView textBitrate;
    
    @NonNull
    public final TextView textCount;
    
    @NonNull
    public final TextView textId;
    
    @NonNull
    public final TextView textStart;
    
    @NonNull
    public final TextView textTimeout;
    
    /**
     * Found under the id textTitle, which DialogWriteButtonBinding also looks up; each binding
     * searches only its own root, so the two do not collide.
     */
    @NonNull
    public final TextView textTitle;
    
    /**
     * Takes the root plus the thirteen views in the order bind finds them. It does no checks of
     * its own and relies on bind to have rejected nulls.
     */
    private DialogModbusBinding(@NonNull LinearLayout rootView, @NonNull Button btModbusCancel,
            @NonNull Button btModbusOk, @NonNull EditText editCount, @NonNull EditText editStart,
            @NonNull EditText editTextId, @NonNull EditText editTextTimeout, @NonNull Spinner spinner,
            @NonNull TextView textBitrate, @NonNull TextView textCount, @NonNull TextView textId,
            @NonNull TextView textStart, @NonNull TextView textTimeout, @NonNull TextView textTitle) {
        this.rootView = rootView;
        this.btModbusCancel = btModbusCancel;
        this.btModbusOk = btModbusOk;
        this.editCount = editCount;
        this.editStart = editStart;
        this.editTextId = editTextId;
        this.editTextTimeout = editTextTimeout;
        this.spinner = spinner;
        this.textBitrate = textBitrate;
        this.textCount = textCount;
        this.textId = textId;
        this.textStart = textStart;
        this.textTimeout = textTimeout;
        this.textTitle = textTitle;
    }
    
    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
    
    @NonNull
    public static DialogModbusBinding inflate(@NonNull final LayoutInflater inflater) {
        // Creates the layout with no parent, so its root takes no layout parameters from a
        // container and is not attached anywhere.
        return inflate(inflater, null, false);
    }
    
    @NonNull
    public static DialogModbusBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Passing false makes the inflater return the layout root instead of parent, which bind
        // needs for its lookups and its cast.
        final View root = inflater.inflate(R.layout.dialog_modbus, parent, false);
        // With attachToParent true, parent must not be null, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    @NonNull
    public static DialogModbusBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        // Lookups run in this order, so when several views are missing, the first one checked
        // decides the message. For example, if both editStart and textTitle are absent, the break
        // happens at editStart and the exception names that id.
        missingId: {
            id = R.id.bt_modbus_cancel;
            Button btModbusCancel = ViewBindings.findChildViewById(rootView, id);
            if (btModbusCancel == null) {
                break missingId;
            }
            id = R.id.bt_modbus_ok;
            Button btModbusOk = ViewBindings.findChildViewById(rootView, id);
            if (btModbusOk == null) {
                break missingId;
            }
            id = R.id.editCount;
            EditText editCount = ViewBindings.findChildViewById(rootView, id);
            if (editCount == null) {
                break missingId;
            }
            id = R.id.editStart;
            EditText editStart = ViewBindings.findChildViewById(rootView, id);
            if (editStart == null) {
                break missingId;
            }
            id = R.id.editTextId;
            EditText editTextId = ViewBindings.findChildViewById(rootView, id);
            if (editTextId == null) {
                break missingId;
            }
            id = R.id.editTextTimeout;
            EditText editTextTimeout = ViewBindings.findChildViewById(rootView, id);
            if (editTextTimeout == null) {
                break missingId;
            }
            id = R.id.spinner;
            Spinner spinner = ViewBindings.findChildViewById(rootView, id);
            if (spinner == null) {
                break missingId;
            }
            id = R.id.textBitrate;
            TextView textBitrate = ViewBindings.findChildViewById(rootView, id);
            if (textBitrate == null) {
                break missingId;
            }
            id = R.id.textCount;
            TextView textCount = ViewBindings.findChildViewById(rootView, id);
            if (textCount == null) {
                break missingId;
            }
            id = R.id.textId;
            TextView textId = ViewBindings.findChildViewById(rootView, id);
            if (textId == null) {
                break missingId;
            }
            id = R.id.textStart;
            TextView textStart = ViewBindings.findChildViewById(rootView, id);
            if (textStart == null) {
                break missingId;
            }
            id = R.id.textTimeout;
            TextView textTimeout = ViewBindings.findChildViewById(rootView, id);
            if (textTimeout == null) {
                break missingId;
            }
            id = R.id.textTitle;
            TextView textTitle = ViewBindings.findChildViewById(rootView, id);
            if (textTitle == null) {
                break missingId;
            }
            // The root must be a LinearLayout; another root type makes this cast throw a
            // ClassCastException even after all thirteen lookups have succeeded.
            return new DialogModbusBinding((LinearLayout) rootView, btModbusCancel, btModbusOk, editCount, editStart, editTextId, editTextTimeout, spinner, textBitrate, textCount, textId, textStart, textTimeout, textTitle);
        }
        // Reached only through a break, while id still holds the lookup that returned null;
        // getResourceName turns it into a name such as package:id/editStart for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
