package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrozo.norvano.AutoSizeTextView;

import G2.a_2;
import G2.b_2;

public final class CheckBoxItemBinding implements a_2 {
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
        CheckBox checkBox = (CheckBox) b_2.a(view, idx);

        if (checkBox != null) {
            AutoSizeTextView autoSizeTextView = (AutoSizeTextView) b_2.a(view, idx = 2131296510);

            if (autoSizeTextView != null) {
                return new CheckBoxItemBinding((ConstraintLayout) view, checkBox, autoSizeTextView);
            }
        }

        // idx holds the id of the lookup that returned null.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(view.getResources().getResourceName(idx)));

    }

}
