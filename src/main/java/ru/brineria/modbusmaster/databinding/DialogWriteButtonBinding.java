/*
 * Binds the dialog_write_button layout, a form of three edit fields, three plain labels, a title,
 * and OK and cancel buttons, to typed fields. inflate builds the tree, and bind resolves the nine
 * child views one by one, breaking out of its labelled block at the first absent one. A returned
 * instance always holds all nine views plus its ConstraintLayout root; a failed bind throws and
 * creates nothing.
 */
package ru.brineria.modbusmaster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.brineria.modbusmaster.R;

public final class DialogWriteButtonBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    
    @NonNull
    public final Button btWriteCancel;
    
    @NonNull
    public final Button btWriteOk;
    
    @NonNull
    public final EditText editAddress;
    
    @NonNull
    public final EditText editTitle;
    
    @NonNull
    public final EditText editValue;
    
    @NonNull
    public final TextView text1;
    
    @NonNull
    public final TextView text2;
    
    @NonNull
    public final TextView text3;
    
    @NonNull
    public final TextView textTitle;
    
    /**
     * Stores the nine views in bind's lookup order with no checks; only bind calls it, after every
     * lookup has succeeded.
     */
    private DialogWriteButtonBinding(@NonNull ConstraintLayout rootView, @NonNull Button btWriteCancel,
            @NonNull Button btWriteOk, @NonNull EditText editAddress, @NonNull EditText editTitle,
            @NonNull EditText editValue, @NonNull TextView text1, @NonNull TextView text2, @NonNull TextView text3,
            @NonNull TextView textTitle) {
        this.rootView = rootView;
        this.btWriteCancel = btWriteCancel;
        this.btWriteOk = btWriteOk;
        this.editAddress = editAddress;
        this.editTitle = editTitle;
        this.editValue = editValue;
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.textTitle = textTitle;
    }
    
    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
    
    @NonNull
    public static DialogWriteButtonBinding inflate(@NonNull final LayoutInflater inflater) {
        // Uses no parent, so the root is neither attached nor given layout parameters from a
        // container.
        return inflate(inflater, null, false);
    }
    
    @NonNull
    public static DialogWriteButtonBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // attachToRoot false keeps the returned view as the layout root rather than parent; the
        // next step does the attaching instead.
        final View root = inflater.inflate(R.layout.dialog_write_button, parent, false);
        // A true attachToParent requires a non-null parent, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    @NonNull
    public static DialogWriteButtonBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        // Snake-case ids such as edit_address are mixed here with camel-case ones such as text1
        // and textTitle. Each R.id name must match the layout exactly, while the field names are
        // camel case throughout.
        missingId: {
            id = R.id.bt_write_cancel;
            Button btWriteCancel = ViewBindings.findChildViewById(rootView, id);
            if (btWriteCancel == null) {
                break missingId;
            }
            id = R.id.bt_write_ok;
            Button btWriteOk = ViewBindings.findChildViewById(rootView, id);
            if (btWriteOk == null) {
                break missingId;
            }
            id = R.id.edit_address;
            EditText editAddress = ViewBindings.findChildViewById(rootView, id);
            if (editAddress == null) {
                break missingId;
            }
            id = R.id.edit_title;
            EditText editTitle = ViewBindings.findChildViewById(rootView, id);
            if (editTitle == null) {
                break missingId;
            }
            id = R.id.edit_value;
            EditText editValue = ViewBindings.findChildViewById(rootView, id);
            if (editValue == null) {
                break missingId;
            }
            id = R.id.text1;
            TextView text1 = ViewBindings.findChildViewById(rootView, id);
            if (text1 == null) {
                break missingId;
            }
            id = R.id.text2;
            TextView text2 = ViewBindings.findChildViewById(rootView, id);
            if (text2 == null) {
                break missingId;
            }
            id = R.id.text3;
            TextView text3 = ViewBindings.findChildViewById(rootView, id);
            if (text3 == null) {
                break missingId;
            }
            id = R.id.textTitle;
            TextView textTitle = ViewBindings.findChildViewById(rootView, id);
            if (textTitle == null) {
                break missingId;
            }
            // The cast needs the layout root to be a ConstraintLayout; otherwise it throws a
            // ClassCastException after all lookups have passed.
            return new DialogWriteButtonBinding((ConstraintLayout) rootView, btWriteCancel, btWriteOk, editAddress,
                    editTitle, editValue, text1, text2, text3, textTitle);
        }
        // Runs only after a break, with id naming the first missing view. For example, if
        // edit_value is absent, editAddress and editTitle were already found, and the message
        // names edit_value.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
