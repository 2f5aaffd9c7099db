/*
 * Holds typed references to the views of one layout: inflate builds the view tree and hands its
 * root to bind, which looks up the text and frame children by id. If either child is absent, bind
 * fails with a NullPointerException naming the first id it could not find. The root must be a
 * ConstraintLayout, and content refers to that same root object, so getRoot() and content return
 * one view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;

public final class FramedTextBinding implements ViewBinding {

    private final ConstraintLayout rootView;

    @NonNull
    public final AutoSizeTextView text;

    @NonNull
    public final FrameLayout frame;

    @NonNull
    public final ConstraintLayout content;

    private FramedTextBinding(@NonNull ConstraintLayout rootView, @NonNull AutoSizeTextView text,
            @NonNull FrameLayout frame, @NonNull ConstraintLayout content) {
        this.rootView = rootView;
        this.text = text;
        this.frame = frame;
        this.content = content;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FramedTextBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches, so the view is added at most once, by the addView below; with
        // attachToParent true, parent must be non-null.
        View root = inflater.inflate(2131492974, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FramedTextBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first view that is missing.
        int id;
        missingId: {
            id = 2131296560;
            AutoSizeTextView text = ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }

            id = 2131296561;
            FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
            if (frame == null) {
                break missingId;
            }

            // There is no lookup here because the root itself is the content view, so a root of
            // another type fails with ClassCastException instead of the missing-id exception.
            ConstraintLayout content = (ConstraintLayout) rootView;

            return new FramedTextBinding((ConstraintLayout) rootView, text, frame, content);
        }
        // id still holds the value set just before the failed lookup, e.g. 2131296561 when frame
        // is absent, and its resource name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
