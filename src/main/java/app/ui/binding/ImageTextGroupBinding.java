/*
 * Inflates or binds the sub_group layout and exposes its title, two side images, description and
 * the root layout as typed fields. Both inflate overloads end in bind, which looks up four
 * children by ID in a fixed order and only then calls the private constructor. A missing child
 * makes bind throw a NullPointerException naming that resource. contentLayout is the root itself,
 * so it and getRoot return the same view.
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

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

public final class ImageTextGroupBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AutoSizeTextView titleText;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final ImageView leftImage;

    @NonNull
    public final ImageView rightImage;

    @NonNull
    public final AutoSizeTextView descriptionText;

    private ImageTextGroupBinding(@NonNull ConstraintLayout rootView,
            @NonNull AutoSizeTextView titleText, @NonNull ConstraintLayout contentLayout,
            @NonNull ImageView leftImage, @NonNull ImageView rightImage,
            @NonNull AutoSizeTextView descriptionText) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.contentLayout = contentLayout;
        this.leftImage = leftImage;
        this.rightImage = rightImage;
        this.descriptionText = descriptionText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Shorthand for inflating with no parent: the root gets no parent-derived layout parameters
     * and is never attached.
     */
    @NonNull
    public static ImageTextGroupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ImageTextGroupBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is always false here; when requested, the root is added to parent afterwards so
        // bind still receives the inflated root, and parent must then be non-null.
        View root = inflater.inflate(R.layout.sub_group, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageTextGroupBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be reported by name.
        int id;
        // Each null lookup breaks out to the shared throw with id holding the failed ID; with the
        // title present and leftImage missing, the message names R.id.leftImage.
        missingId: {
            id = R.id.groupTitleText;
            AutoSizeTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // The root doubles as contentLayout without a lookup, so it never affects id; a root
            // that is not a ConstraintLayout throws ClassCastException here.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            id = R.id.leftImage;
            ImageView leftImage = ViewBindings.findChildViewById(rootView, id);
            if (leftImage == null) {
                break missingId;
            }

            id = R.id.rightImage;
            ImageView rightImage = ViewBindings.findChildViewById(rootView, id);
            if (rightImage == null) {
                break missingId;
            }

            id = R.id.descriptionText;
            AutoSizeTextView descriptionText = ViewBindings.findChildViewById(rootView, id);
            if (descriptionText == null) {
                break missingId;
            }

            return new ImageTextGroupBinding((ConstraintLayout) rootView, titleText, contentLayout,
                    leftImage, rightImage, descriptionText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
