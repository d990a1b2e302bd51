/*
 * Binds the modbus layout, a button with a text view that is included in activity_main. bind is
 * called both from inflate and from ActivityMainBinding.bind, which passes the view found under
 * include_modbus. In either case bind finds both children by id and throws a NullPointerException
 * naming the first one that is absent.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.brineria.modbusmaster.R;

public final class ModbusBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    
    @NonNull
    public final Button btModbusSetting;
    
    @NonNull
    public final TextView textModbusSetting;
    
    private ModbusBinding(@NonNull LinearLayout rootView, @NonNull Button btModbusSetting,
            @NonNull TextView textModbusSetting) {
        this.rootView = rootView;
        this.btModbusSetting = btModbusSetting;
        this.textModbusSetting = textModbusSetting;
    }
    
    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
    
    @NonNull
    public static ModbusBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
    
    @NonNull
    public static ModbusBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent,
            final boolean attachToParent) {
        // Passing false returns the section's own root rather than parent, so bind receives the
        // view it expects; attaching is a separate step that needs a non-null parent.
        final View root = inflater.inflate(R.layout.modbus, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    @NonNull
    public static ModbusBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        // An exception thrown here while called from ActivityMainBinding.bind aborts binding of
        // the whole main layout, not just this section.
        missingId: {
            id = R.id.bt_modbus_setting;
            Button btModbusSetting = ViewBindings.findChildViewById(rootView, id);
            if (btModbusSetting == null) {
                break missingId;
            }
            id = R.id.text_modbus_setting;
            TextView textModbusSetting = ViewBindings.findChildViewById(rootView, id);
            if (textModbusSetting == null) {
                break missingId;
            }
            // When reached from ActivityMainBinding, this cast requires the included
            // include_modbus view to be a LinearLayout; otherwise a ClassCastException is thrown.
            return new ModbusBinding((LinearLayout) rootView, btModbusSetting, textModbusSetting);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
