/*
 * Inflates or binds the icon_text_row layout, a LinearLayout root holding an icon image and a
 * label text, and exposes both as typed fields. inflate creates the view and delegates to bind,
 * which looks up iconView then iconLabelText and throws a NullPointerException naming the first
 * one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

public final class IconTextRowBinding2 implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final AutoSizeTextView labelText;

    private IconTextRowBinding2(@NonNull LinearLayout rootView, @NonNull ImageView iconView,
            @NonNull AutoSizeTextView labelText) {
        this.rootView = rootView;
        this.iconView = iconView;
        this.labelText = labelText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IconTextRowBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false keeps the returned view as the inflated root for bind; it is
        // added to parent only on request, which then requires parent to be non-null.
        View root = inflater.inflate(R.layout.icon_text_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IconTextRowBinding2 bind(@NonNull View view) {
        // id holds the view being looked up, so a missing one can be reported by name.
        int id;
        missingId: {
            id = R.id.iconView;
            ImageView iconView = ViewBindings.findChildViewById(view, id);
            if (iconView == null) {
                break missingId;
            }

            // The labelText field is filled from the iconLabelText ID, so renaming either side
            // means changing this lookup.
            id = R.id.iconLabelText;
            AutoSizeTextView labelText = ViewBindings.findChildViewById(view, id);
            if (labelText == null) {
                break missingId;
            }

            return new IconTextRowBinding2((LinearLayout) view, iconView, labelText);
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
