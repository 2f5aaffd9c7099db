package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrozo.norvano.AutoSizeTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CheckBoxItemBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final CheckBox checkBox;

    public final AutoSizeTextView labelText;

    private CheckBoxItemBinding(ConstraintLayout rootView, CheckBox checkBox, AutoSizeTextView labelText) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.labelText = labelText;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The two required children are checked in order. If checkBox is missing, its id is reported
     * even when the label is missing too. The root is cast last, only after both are found.
     */
    public static CheckBoxItemBinding bind(View view) {
        var idx = 2131296509;
        CheckBox checkBox = ViewBindings.findChildViewById(view, idx);

        if (checkBox != null) {
            AutoSizeTextView autoSizeTextView = ViewBindings.findChildViewById(view, idx = 2131296510);

            if (autoSizeTextView != null) {
                return new CheckBoxItemBinding((ConstraintLayout) view, checkBox, autoSizeTextView);
            }
        }

        // idx holds the id of the lookup that returned null.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(view.getResources().getResourceName(idx)));

    }

}
