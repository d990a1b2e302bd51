/*
 * Binds the item_list layout, a row with an address text and a name text. inflate builds the row,
 * and bind finds both text views by id. bind returns a new instance only if both exist; otherwise
 * it throws a NullPointerException that names the missing id.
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

public final class ItemListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    
    @NonNull
    public final TextView textAddress;
    
    @NonNull
    public final TextView textName;
    
    private ItemListBinding(@NonNull LinearLayout rootView, @NonNull TextView textAddress,
            @NonNull TextView textName) {
        this.rootView = rootView;
        this.textAddress = textAddress;
        this.textName = textName;
    }
    
    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
    
    @NonNull
    public static ItemListBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
    
    @NonNull
    public static ItemListBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent,
            final boolean attachToParent) {
        // false makes the inflater return the row's own root, while parent, if given, still
        // supplies its layout parameters. The root is attached only when attachToParent is true,
        // and that case needs a non-null parent.
        final View root = inflater.inflate(R.layout.item_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    @NonNull
    public static ItemListBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        missingId: {
            // This layout uses the camel-case id textAddress, not the text_address that
            // ItemListRegistryBinding looks up, so each row class finds its address view under a
            // different id.
            id = R.id.textAddress;
            TextView textAddress = ViewBindings.findChildViewById(rootView, id);
            if (textAddress == null) {
                break missingId;
            }
            id = R.id.textName;
            TextView textName = ViewBindings.findChildViewById(rootView, id);
            if (textName == null) {
                break missingId;
            }
            return new ItemListBinding((LinearLayout) rootView, textAddress, textName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
