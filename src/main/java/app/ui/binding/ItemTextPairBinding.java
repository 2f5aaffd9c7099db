/*
 * Inflates or binds a two-text item layout and keeps typed references to its title and value
 * views. inflate creates the view from R.layout.item_text_pair and passes it to bind. bind looks
 * up both children by ID and throws a NullPointerException naming the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemTextPairBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final AutoSizeTextView valueText;

    public final TextView titleText;

    private ItemTextPairBinding(ConstraintLayout rootView, AutoSizeTextView valueText,
            TextView titleText) {
        this.rootView = rootView;
        this.valueText = valueText;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemTextPairBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false, so the returned view is the layout's own root, which
        // bind expects; with a non-null parent, layout params are still taken from it.
        View root = inflater.inflate(R.layout.item_text_pair, parent, false);
        if (attachToParent) {
            // parent is marked Nullable, but passing null with attachToParent true makes this call
            // throw NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemTextPairBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.pairTitleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.pairValueText;
            AutoSizeTextView valueText = ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            return new ItemTextPairBinding((ConstraintLayout) rootView, valueText, titleText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
