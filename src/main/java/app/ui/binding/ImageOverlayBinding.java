/*
 * Inflates R.layout.image_overlay or wraps an existing root, exposing the ConstraintLayout root as
 * container together with one image child. inflate builds the tree and passes it to bind, which
 * performs the single lookup and throws naming the ID if it is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.R;

public final class ImageOverlayBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final ImageView image;

    private ImageOverlayBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout container, @NonNull ImageView image) {
        this.rootView = rootView;
        this.container = container;
        this.image = image;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so no container layout parameters are produced and nothing is
     * attached.
     */
    @NonNull
    public static ImageOverlayBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ImageOverlayBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Here parent only informs the layout parameters. Attachment is the separate addView
        // below, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.image_overlay, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageOverlayBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The cast comes before any lookup, so a root of the wrong class fails with
            // ClassCastException before the image is searched for.
            ConstraintLayout container = (ConstraintLayout) rootView;

            id = R.id.wd_image;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            return new ImageOverlayBinding((ConstraintLayout) rootView, container, image);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
