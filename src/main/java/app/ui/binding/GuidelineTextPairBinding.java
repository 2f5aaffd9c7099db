/*
 * Binds a ConstraintLayout that holds a guideline and two auto-sizing text views for a title and a
 * subtitle. bind checks the three ids in order. It either returns the filled binding or throws
 * with the name of the first id not found under the root.
 */
package app.ui.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;

public final class GuidelineTextPairBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final Guideline guideline;
    public final AutoSizeTextView textViewSubtitle;
    public final AutoSizeTextView textViewTitle;

    private GuidelineTextPairBinding(ConstraintLayout rootView, Guideline guideline, AutoSizeTextView textViewSubtitle,
            AutoSizeTextView textViewTitle) {
        this.rootView = rootView;
        this.guideline = guideline;
        this.textViewSubtitle = textViewSubtitle;
        this.textViewTitle = textViewTitle;
    }

    /**
     * The subtitle is looked up before the title, so when both are missing the subtitle's id is
     * the one reported.
     */
    public static GuidelineTextPairBinding bind(View rootView) {
        // id of the view being looked up, reported if it is missing
        int i = 2131296944;
        Guideline guideline = ViewBindings.findChildViewById(rootView, i);
        if (guideline != null) {
            i = 2131297958;
            AutoSizeTextView textViewSubtitle = ViewBindings.findChildViewById(rootView, i);
            if (textViewSubtitle != null) {
                i = 2131297959;
                AutoSizeTextView textViewTitle = ViewBindings.findChildViewById(rootView, i);
                if (textViewTitle != null) {
                    // The root is cast only after all three children are found, so a missing child
                    // is reported before a root of the wrong class is.
                    return new GuidelineTextPairBinding((ConstraintLayout) rootView, guideline, textViewSubtitle, textViewTitle);
                }
            }
        }
        // i holds the last id tried, the one whose lookup returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
