/*
 * Inflates or binds the two_text_row layout, a LinearLayout root with a title and a subtitle text,
 * and exposes both as typed fields. inflate creates the view and delegates to bind, which looks up
 * rowTitleText then rowSubtitleText and only builds the binding when both exist.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

public final class TwoTextRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AutoSizeTextView titleText;

    @NonNull
    public final AutoSizeTextView subtitleText;

    private TwoTextRowBinding(@NonNull LinearLayout rootView, @NonNull AutoSizeTextView titleText,
            @NonNull AutoSizeTextView subtitleText) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TwoTextRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching keeps the inflated root as the returned view; it is added to
        // parent afterwards only on request, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.two_text_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TwoTextRowBinding bind(@NonNull View view) {
        // id holds the view being looked up, so a missing one can be reported by name.
        int id;
        // A missing title is reported even if the subtitle is also absent, because lookups stop at
        // the first failure.
        missingId: {
            id = R.id.rowTitleText;
            AutoSizeTextView titleText = ViewBindings.findChildViewById(view, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.rowSubtitleText;
            AutoSizeTextView subtitleText = ViewBindings.findChildViewById(view, id);
            if (subtitleText == null) {
                break missingId;
            }

            // The root is cast to LinearLayout; any other root type throws ClassCastException.
            return new TwoTextRowBinding((LinearLayout) view, titleText, subtitleText);
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
