/*
 * Binds a pre-inflated ConstraintLayout item with two AutoSizeTextView children found by ID.
 * Callers inflate the layout and pass its root to bind, which throws naming the first missing ID.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

public final class TwoTextBinding2 implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AutoSizeTextView primaryText;

    @NonNull
    public final AutoSizeTextView secondaryText;

    private TwoTextBinding2(@NonNull ConstraintLayout rootView,
            @NonNull AutoSizeTextView primaryText, @NonNull AutoSizeTextView secondaryText) {
        this.rootView = rootView;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TwoTextBinding2 bind(@NonNull View rootView) {
        int id;
        missingId: {
            // R.id.card_primary_text is checked first, so if both texts are missing the message
            // names it. If only the second is missing, id holds R.id.card_secondary_text at the
            // break.
            id = R.id.card_primary_text;
            AutoSizeTextView primaryText = ViewBindings.findChildViewById(rootView, id);
            if (primaryText == null) {
                break missingId;
            }

            id = R.id.card_secondary_text;
            AutoSizeTextView secondaryText = ViewBindings.findChildViewById(rootView, id);
            if (secondaryText == null) {
                break missingId;
            }

            // The cast to ConstraintLayout happens after both lookups, so a root of another class
            // throws ClassCastException only once the children have been found.
            return new TwoTextBinding2((ConstraintLayout) rootView, primaryText, secondaryText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
