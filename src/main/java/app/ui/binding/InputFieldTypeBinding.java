/*
 * Binds the views of an input field card to typed fields. inflate builds the layout from
 * input_field_type and passes it to bind. bind looks up the icon, title, mandatory mark, footer
 * text and error view by id, in that order. If all five are found it returns the binding; the
 * first missing one ends the lookup with a NullPointerException naming its resource. The root is
 * cast to ConstraintLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.R;

/**
 * Views of an input field card (InputFieldTypeView): icon, title, mandatory mark, the entered
 * value below the title, and an error overlay that fades in.
 */
public final class InputFieldTypeBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    /**
     * The card's icon (iconImage).
     */
    @NonNull
    public final ImageView iconImage;
    @NonNull
    public final TextView tvTitle;
    /**
     * The mandatory mark (tvMandatory).
     */
    @NonNull
    public final TextView tvMandatory;
    /**
     * Shows the entered value below the title.
     */
    @NonNull
    public final TextView footerText;
    /**
     * The error overlay. It is typed only as View, so any view class with the id errorView is
     * accepted.
     */
    @NonNull
    public final View errorView;

    /**
     * Private; bind is the only caller, and only after every lookup has returned non-null.
     */
    private InputFieldTypeBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView iconImage,
            @NonNull TextView tvTitle, @NonNull TextView tvMandatory, @NonNull TextView footerText,
            @NonNull View errorView) {
        this.rootView = rootView;
        this.iconImage = iconImage;
        this.tvTitle = tvTitle;
        this.tvMandatory = tvMandatory;
        this.footerText = footerText;
        this.errorView = errorView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * When attachToParent is true, parent must not be null, since addView is called on it.
     */
    @NonNull
    public static InputFieldTypeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates against parent for layout params only; attaching happens below, and only on
        // request.
        View root = inflater.inflate(R.layout.input_field_type, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static InputFieldTypeBinding bind(@NonNull View view) {
        int id;
        // Any break jumps past the return straight to the throw, with id naming the view that was
        // not found.
        missingId: {
            id = R.id.iconImage;
            ImageView iconImage = ViewBindings.findChildViewById(view, id);
            if (iconImage == null) {
                break missingId;
            }
            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(view, id);
            if (tvTitle == null) {
                break missingId;
            }
            id = R.id.tvMandatory;
            TextView tvMandatory = ViewBindings.findChildViewById(view, id);
            if (tvMandatory == null) {
                break missingId;
            }
            id = R.id.footerText;
            TextView footerText = ViewBindings.findChildViewById(view, id);
            if (footerText == null) {
                break missingId;
            }
            id = R.id.errorView;
            View errorView = ViewBindings.findChildViewById(view, id);
            if (errorView == null) {
                break missingId;
            }
            // Throws ClassCastException if the inflated root is not a ConstraintLayout.
            return new InputFieldTypeBinding((ConstraintLayout) view, iconImage, tvTitle, tvMandatory,
                    footerText, errorView);
        }
        // getResourceName yields the package:type/name form of the missing id for the message.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
