/*
 * Holds typed references to the views of the modbus_registry layout and builds them from an
 * inflated tree. Both inflate overloads inflate without attaching, add the root to the parent
 * themselves when asked, and then hand the root to bind. bind looks up each required child by id
 * in a fixed order and either returns a binding with all seven children found or throws. Callers
 * therefore never get a partly filled binding, and getRoot returns the top view as a LinearLayout.
 */
package ru.brineria.modbusmaster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.brineria.modbusmaster.R;

/**
 * Binds the modbus_registry layout: the polling status texts, the three command buttons, the
 * format button and the register list.
 */
public final class ModbusRegistryBinding implements ViewBinding {
    /**
     * This is the layout's top view. bind casts the given root to LinearLayout, so a root of
     * another type fails there with a ClassCastException.
     */
    @NonNull
    private final LinearLayout rootView;
    
    @NonNull
    public final Button btCommandOne;
    
    @NonNull
    public final Button btCommandThree;
    
    @NonNull
    public final Button btCommandTwo;
    
    @NonNull
    public final Button btModbusFormat;
    
    @NonNull
    public final RecyclerView recycler;
    
    @NonNull
    public final TextView textModbusStatus;
    
    @NonNull
    public final TextView textModbusStatusTwo;
    
    /**
     * The constructor is private, so instances come only from bind, which has already checked that
     * every argument is non-null.
     */
    private ModbusRegistryBinding(@NonNull LinearLayout rootView, @NonNull Button btCommandOne,
            @NonNull Button btCommandThree, @NonNull Button btCommandTwo, @NonNull Button btModbusFormat,
            @NonNull RecyclerView recycler, @NonNull TextView textModbusStatus,
            @NonNull TextView textModbusStatusTwo) {
        this.rootView = rootView;
        this.btCommandOne = btCommandOne;
        this.btCommandThree = btCommandThree;
        this.btCommandTwo = btCommandTwo;
        this.btModbusFormat = btModbusFormat;
        this.recycler = recycler;
        this.textModbusStatus = textModbusStatus;
        this.textModbusStatusTwo = textModbusStatusTwo;
    }
    
    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
    
    @NonNull
    public static ModbusRegistryBinding inflate(@NonNull final LayoutInflater inflater) {
        // Inflates with no parent, so the root's layout params are not resolved against a
        // container and nothing is attached.
        return inflate(inflater, null, false);
    }
    
    @NonNull
    public static ModbusRegistryBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // attachToParent is passed to inflate as false and the view is added afterwards. That way
        // inflate returns the layout's own root rather than the parent, and bind needs that root
        // to search its children and to cast it to LinearLayout.
        final View root = inflater.inflate(R.layout.modbus_registry, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    @NonNull
    public static ModbusRegistryBinding bind(@NonNull View rootView) {
        // id holds the last id tried, so after a break it names the view that was not found.
        int id;
        // Each lookup breaks out of this labelled block on the first null. Control reaches the
        // return inside only when all seven views were found.
        missingId: {
            id = R.id.bt_command_one;
            Button btCommandOne = ViewBindings.findChildViewById(rootView, id);
            if (btCommandOne == null) {
                break missingId;
            }
            id = R.id.bt_command_three;
            Button btCommandThree = ViewBindings.findChildViewById(rootView, id);
            if (btCommandThree == null) {
                break missingId;
            }
            id = R.id.bt_command_two;
            Button btCommandTwo = ViewBindings.findChildViewById(rootView, id);
            if (btCommandTwo == null) {
                break missingId;
            }
            id = R.id.bt_modbus_format;
            Button btModbusFormat = ViewBindings.findChildViewById(rootView, id);
            if (btModbusFormat == null) {
                break missingId;
            }
            id = R.id.recycler;
            RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
            if (recycler == null) {
                break missingId;
            }
            id = R.id.text_modbus_status;
            TextView textModbusStatus = ViewBindings.findChildViewById(rootView, id);
            if (textModbusStatus == null) {
                break missingId;
            }
            id = R.id.text_modbus_status_two;
            TextView textModbusStatusTwo = ViewBindings.findChildViewById(rootView, id);
            if (textModbusStatusTwo == null) {
                break missingId;
            }
            return new ModbusRegistryBinding((LinearLayout) rootView, btCommandOne, btCommandThree,
                    btCommandTwo, btModbusFormat, recycler, textModbusStatus, textModbusStatusTwo);
        }
        // getResourceName turns the numeric id into its full name, so a missing recycler is
        // reported as ru.brineria.modbusmaster:id/recycler rather than as a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
