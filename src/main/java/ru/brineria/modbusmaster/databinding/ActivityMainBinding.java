/*
 * Wraps the activity_main layout in typed fields. inflate builds the view tree and hands its root
 * to bind, which finds the floating action button and three included sections by id and wraps each
 * section in its own binding class. Instances come only from bind, through the private
 * constructor, so every field of a returned object is non-null. If a lookup fails, bind throws
 * instead of returning a partial object, and the nested binds for the Bluetooth and Modbus
 * sections can throw the same way for views inside those sections.
 */
package ru.brineria.modbusmaster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.brineria.modbusmaster.R;

public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    
    @NonNull
    public final FloatingActionButton fab;
    
    @NonNull
    public final BluetoothBinding includeBluetooth;
    
    @NonNull
    public final ModbusBinding includeModbus;
    
    @NonNull
    public final ModbusRegistryBinding includeModbusRegistry;
    
    private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull FloatingActionButton fab, @NonNull BluetoothBinding includeBluetooth, @NonNull ModbusBinding includeModbus, @NonNull ModbusRegistryBinding includeModbusRegistry) {
        this.rootView = rootView;
        this.fab = fab;
        this.includeBluetooth = includeBluetooth;
        this.includeModbus = includeModbus;
        this.includeModbusRegistry = includeModbusRegistry;
    }
    
    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
    
    @NonNull
    public static ActivityMainBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
    
    @NonNull
    public static ActivityMainBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Passing false keeps parent only as the source of layout parameters and makes the
        // inflater return the layout's own root rather than parent, which is what bind expects;
        // attaching is done as a separate step.
        final View root = inflater.inflate(R.layout.activity_main, parent, false);
        // When attachToParent is true, parent must be non-null because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.fab;
            FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
            if (fab == null) {
                break missingId;
            }
            id = R.id.include_bluetooth;
            View includeBluetooth = ViewBindings.findChildViewById(rootView, id);
            if (includeBluetooth == null) {
                break missingId;
            }
            // The included view is bound at once, so a view missing inside the Bluetooth section
            // is reported before include_modbus is even looked up.
            BluetoothBinding binding_includeBluetooth = BluetoothBinding.bind(includeBluetooth);
            id = R.id.include_modbus;
            View includeModbus = ViewBindings.findChildViewById(rootView, id);
            if (includeModbus == null) {
                break missingId;
            }
            ModbusBinding binding_includeModbus = ModbusBinding.bind(includeModbus);
            id = R.id.include_modbus_registry;
            View includeModbusRegistry = ViewBindings.findChildViewById(rootView, id);
            if (includeModbusRegistry == null) {
                break missingId;
            }
            ModbusRegistryBinding binding_includeModbusRegistry = ModbusRegistryBinding.bind(includeModbusRegistry);
            // The cast requires the layout root to be a ConstraintLayout; any other root type
            // fails here with a ClassCastException.
            return new ActivityMainBinding((ConstraintLayout) rootView, fab, binding_includeBluetooth,
                    binding_includeModbus, binding_includeModbusRegistry);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
