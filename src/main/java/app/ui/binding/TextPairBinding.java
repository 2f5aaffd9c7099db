/*
 * Binds an already inflated view, a ConstraintLayout holding a label and an auto-sizing value
 * text. There is no inflate method, so the caller must supply the view tree. bind throws a
 * NullPointerException naming the first missing id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;

public final class TextPairBinding implements ViewBinding {

    /**
     * The root returned by getRoot, the same view that was passed to bind.
     */
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView label;

    @NonNull
    public final AutoSizeTextView valueText;

    private TextPairBinding(@NonNull ConstraintLayout rootView, @NonNull TextView label,
            @NonNull AutoSizeTextView valueText) {
        this.rootView = rootView;
        this.label = label;
        this.valueText = valueText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TextPairBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first view that is missing.
        int id;
        missingId: {
            id = 2131296564;
            // The label is looked up first, so if both views are absent the message names
            // 2131296564.
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            id = 2131296565;
            AutoSizeTextView valueText = ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout throws ClassCastException here, after both
            // children were found.
            return new TextPairBinding((ConstraintLayout) rootView, label, valueText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
