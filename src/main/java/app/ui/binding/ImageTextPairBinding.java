/*
 * Inflates or binds the sub_list_pair layout and exposes its image, two layouts and title and
 * subtitle texts as typed fields. inflate creates the tree and calls bind, which resolves four
 * children by ID in a fixed order and passes them with the root to the private constructor. If any
 * child is absent, bind throws a NullPointerException carrying that child's resource name.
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

public final class ImageTextPairBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView imageView;

    /**
     * Holds the root view itself, not a nested layout; the nested ConstraintLayout with ID
     * contentLayout is stored in bottomLayout.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final ConstraintLayout bottomLayout;

    @NonNull
    public final AutoSizeTextView titleText;

    @NonNull
    public final AutoSizeTextView subtitleText;

    private ImageTextPairBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView,
            @NonNull ConstraintLayout contentLayout, @NonNull ConstraintLayout bottomLayout,
            @NonNull AutoSizeTextView titleText, @NonNull AutoSizeTextView subtitleText) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.contentLayout = contentLayout;
        this.bottomLayout = bottomLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ImageTextPairBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // When attachToParent is true the root is added after inflation, so parent must then be
        // non-null; either way bind gets the inflated root.
        View root = inflater.inflate(R.layout.sub_list_pair, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageTextPairBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be reported by name.
        int id;
        missingId: {
            // This lookup uses the iconView ID, so the imageView field is whatever view carries
            // that ID in this layout.
            id = R.id.iconView;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            // Found under the contentLayout ID and stored as bottomLayout, while the contentLayout
            // field holds the root, so the two names refer to different views.
            id = R.id.contentLayout;
            ConstraintLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
            if (bottomLayout == null) {
                break missingId;
            }

            id = R.id.pairTitleText;
            AutoSizeTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.pairSubtitleText;
            AutoSizeTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            return new ImageTextPairBinding((ConstraintLayout) rootView, imageView, contentLayout,
                    bottomLayout, titleText, subtitleText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
