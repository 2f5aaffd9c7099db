/*
 * Binds a pre-inflated ConstraintLayout item holding a guideline and two AutoSizeTextView
 * children, all found by ID. There is no inflate, so callers supply the root. bind stops at the
 * first missing ID and throws with its resource name.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

public final class TwoLineTextBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Guideline guideline;

    @NonNull
    public final AutoSizeTextView primaryText;

    @NonNull
    public final AutoSizeTextView secondaryText;

    private TwoLineTextBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline guideline,
            @NonNull AutoSizeTextView primaryText, @NonNull AutoSizeTextView secondaryText) {
        this.rootView = rootView;
        this.guideline = guideline;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TwoLineTextBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.line_guideline;
            // The guideline is looked up first, so a tree lacking it reports R.id.line_guideline
            // even when both text views are also absent.
            Guideline guideline = ViewBindings.findChildViewById(rootView, id);
            if (guideline == null) {
                break missingId;
            }

            id = R.id.primary_text;
            // Both text lookups are cast to AutoSizeTextView on assignment, so a different
            // TextView class under these IDs throws ClassCastException rather than the missing-ID
            // error.
            AutoSizeTextView primaryText = ViewBindings.findChildViewById(rootView, id);
            if (primaryText == null) {
                break missingId;
            }

            id = R.id.secondary_text;
            AutoSizeTextView secondaryText = ViewBindings.findChildViewById(rootView, id);
            if (secondaryText == null) {
                break missingId;
            }

            // The root is cast only here, after all three lookups have passed.
            return new TwoLineTextBinding((ConstraintLayout) rootView, guideline, primaryText,
                    secondaryText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
