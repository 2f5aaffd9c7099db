/*
 * Holds one TextView found by ID under a ConstraintLayout root. bind throws a NullPointerException
 * naming that ID when the view is absent, so every binding has a non-null messageText.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SimpleTextBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final TextView messageText;

    private SimpleTextBinding(ConstraintLayout rootView, TextView messageText) {
        this.rootView = rootView;
        this.messageText = messageText;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static SimpleTextBinding bind(View view) {
        var idx = 2131296508;
        TextView messageText = ViewBindings.findChildViewById(view, idx);

        if (messageText != null) {
            // The root is cast only on success, so a missing child is reported before a wrong root
            // type.
            return new SimpleTextBinding((ConstraintLayout) view, messageText);
        } else {
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(view.getResources().getResourceName(idx)));

        }

    }

}
