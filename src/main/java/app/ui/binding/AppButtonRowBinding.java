/*
 * Binds an already-inflated ConstraintLayout view to typed references for its button, image, title
 * and subtitle children. The static bind method is the only way to build an instance: it looks up
 * the four children in a fixed order, and the private constructor just stores what was found.
 * Callers inflate the layout elsewhere and pass its root in, and getRoot hands that same view
 * back.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;
import com.ixrozo.norvano.NorvanoAppButton;

public final class AppButtonRowBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final NorvanoAppButton button;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final AutoSizeTextView titleText;

    @NonNull
    public final TextView subtitleText;

    private AppButtonRowBinding(@NonNull ConstraintLayout rootView,
            @NonNull NorvanoAppButton button, @NonNull ImageView imageView,
            @NonNull AutoSizeTextView titleText, @NonNull TextView subtitleText) {
        this.rootView = rootView;
        this.button = button;
        this.imageView = imageView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AppButtonRowBinding bind(@NonNull View view) {
        // id holds the view being looked up, so a missing one can be reported by name.
        int id;
        // Each failed lookup breaks out of this labeled block, skipping the return, so every miss
        // shares the one throw below. Only the first missing view in lookup order is reported:
        // with button present but imageView absent, id still holds R.id.imageView when control
        // leaves the block.
        missingId: {
            id = R.id.button;
            NorvanoAppButton button = ViewBindings.findChildViewById(view, id);
            if (button == null) {
                break missingId;
            }

            id = R.id.imageView;
            ImageView imageView = ViewBindings.findChildViewById(view, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.titleText;
            AutoSizeTextView titleText = ViewBindings.findChildViewById(view, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.subtitleText;
            TextView subtitleText = ViewBindings.findChildViewById(view, id);
            if (subtitleText == null) {
                break missingId;
            }

            // The root is cast rather than looked up, so a root that is not a ConstraintLayout
            // fails with ClassCastException, not with the missing-view error.
            return new AppButtonRowBinding((ConstraintLayout) view, button, imageView, titleText,
                    subtitleText);
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
