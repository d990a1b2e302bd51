/*
 * Binds the bluetooth layout. inflate creates the views and passes the root to bind, which finds
 * the button and the text view by id and stores them in a new instance. The constructor is private
 * and bind returns only after both lookups succeed, so every field of an instance is non-null. A
 * missing view makes bind throw a NullPointerException that names its resource id.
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

public final class BluetoothBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    
    @NonNull
    public final Button btBluetooth;
    
    @NonNull
    public final TextView textBluetooth;
    
    private BluetoothBinding(@NonNull LinearLayout rootView, @NonNull Button btBluetooth, @NonNull TextView textBluetooth) {
        this.rootView = rootView;
        this.btBluetooth = btBluetooth;
        this.textBluetooth = textBluetooth;
    }
    
    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
    
    @NonNull
    public static BluetoothBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
    
    @NonNull
    public static BluetoothBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Inflating with attachToRoot false returns the layout root itself, which bind needs,
        // while parent still supplies the layout parameters.
        final View root = inflater.inflate(R.layout.bluetooth, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    @NonNull
    public static BluetoothBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.bt_bluetooth;
            Button btBluetooth = ViewBindings.findChildViewById(rootView, id);
            if (btBluetooth == null) {
                break missingId;
            }
            id = R.id.text_bluetooth;
            TextView textBluetooth = ViewBindings.findChildViewById(rootView, id);
            if (textBluetooth == null) {
                break missingId;
            }
            // ActivityMainBinding passes the view with id include_bluetooth here, so that included
            // view must be a LinearLayout or this cast fails.
            return new BluetoothBinding((LinearLayout) rootView, btBluetooth, textBluetooth);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
