/*
 * Binds an already-inflated LinearLayout view to typed references for its check box and label
 * text; there is no inflate method, so the caller supplies the view. bind looks up rowCheckBox,
 * then labelText, and throws a NullPointerException naming the first one that is absent.
 */
package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

public final class CheckTextRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final AutoSizeTextView labelText;

    private CheckTextRowBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkBox,
            @NonNull AutoSizeTextView labelText) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.labelText = labelText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CheckTextRowBinding bind(@NonNull View view) {
        // id holds the view being looked up, so a missing one can be reported by name.
        int id;
        // Either null lookup jumps past the return to the shared throw below.
        missingId: {
            id = R.id.rowCheckBox;
            CheckBox checkBox = ViewBindings.findChildViewById(view, id);
            if (checkBox == null) {
                break missingId;
            }

            id = R.id.labelText;
            AutoSizeTextView labelText = ViewBindings.findChildViewById(view, id);
            if (labelText == null) {
                break missingId;
            }

            // The root itself must be a LinearLayout; the cast throws ClassCastException
            // otherwise, before any instance is built.
            return new CheckTextRowBinding((LinearLayout) view, checkBox, labelText);
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
