/*
 * Binds the item_list_registry layout, a row showing an address and a value. inflate creates the
 * row and passes its root to bind, which looks up both text views and returns an instance only
 * when both are present. The first missing one is reported by name in a NullPointerException.
 */
package ru.brineria.modbusmaster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.brineria.modbusmaster.R;

public final class ItemListRegistryBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    
    @NonNull
    public final TextView textAddress;
    
    @NonNull
    public final TextView textValue;
    
    private ItemListRegistryBinding(@NonNull LinearLayout rootView, @NonNull TextView textAddress,
            @NonNull TextView textValue) {
        this.rootView = rootView;
        this.textAddress = textAddress;
        this.textValue = textValue;
    }
    
    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
    
    @NonNull
    public static ItemListRegistryBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
    
    @NonNull
    public static ItemListRegistryBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // attachToRoot false returns the row root itself, which bind and getRoot rely on.
        // Attaching follows only if requested, and then parent must be non-null.
        final View root = inflater.inflate(R.layout.item_list_registry, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    @NonNull
    public static ItemListRegistryBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        missingId: {
            // Looked up under text_address, unlike the textAddress id used by ItemListBinding,
            // even though both classes name the field textAddress.
            id = R.id.text_address;
            TextView textAddress = ViewBindings.findChildViewById(rootView, id);
            if (textAddress == null) {
                break missingId;
            }
            id = R.id.text_value;
            TextView textValue = ViewBindings.findChildViewById(rootView, id);
            if (textValue == null) {
                break missingId;
            }
            // The row root must be a LinearLayout, or this cast throws a ClassCastException.
            return new ItemListRegistryBinding((LinearLayout) rootView, textAddress, textValue);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
