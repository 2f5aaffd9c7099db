/*
 * Binds a ConstraintLayout row made of two guidelines, a button, an image and a title/subtitle
 * pair. inflate builds the layout and passes it to bind. bind casts the root first and then
 * resolves six children in order, throwing with the name of the first absent id. The root doubles
 * as contentLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class GuidelineButtonImageBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    /**
     * Not a separate child: bind stores the root here as well as in rootView.
     */
    public final ConstraintLayout contentLayout;
    public final Guideline guideline;
    public final Guideline guideline3;
    public final Button inputButton;
    public final ImageView inputImage;
    public final TextView inputTitle;
    public final TextView inputSubTitle;

    private GuidelineButtonImageBinding(ConstraintLayout rootView, ConstraintLayout contentLayout, Guideline guideline,
            Guideline guideline3, Button inputButton, ImageView inputImage, TextView inputTitle,
            TextView inputSubTitle) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.guideline = guideline;
        this.guideline3 = guideline3;
        this.inputButton = inputButton;
        this.inputImage = inputImage;
        this.inputTitle = inputTitle;
        this.inputSubTitle = inputSubTitle;
    }

    public static GuidelineButtonImageBinding bind(View rootView) {
        // The cast happens before any lookup, so a root of the wrong class fails with
        // ClassCastException even when every child exists. The same object later fills both
        // rootView and contentLayout.
        ConstraintLayout contentLayout = (ConstraintLayout) rootView;
        // id of the view being looked up, reported if it is missing
        int i = 2131296940;
        // First of six lookups; each later one runs only if every earlier one found its view.
        Guideline guideline = ViewBindings.findChildViewById(rootView, i);
        if (guideline != null) {
            i = 2131296947;
            Guideline guideline3 = ViewBindings.findChildViewById(rootView, i);
            if (guideline3 != null) {
                i = 2131297534;
                Button inputButton = ViewBindings.findChildViewById(rootView, i);
                if (inputButton != null) {
                    i = 2131297535;
                    ImageView inputImage = ViewBindings.findChildViewById(rootView, i);
                    if (inputImage != null) {
                        i = 2131297536;
                        TextView inputTitle = ViewBindings.findChildViewById(rootView, i);
                        if (inputTitle != null) {
                            i = 2131297537;
                            TextView inputSubTitle = ViewBindings.findChildViewById(rootView, i);
                            if (inputSubTitle != null) {
                                // contentLayout is passed twice, once as the root and once for the
                                // contentLayout field.
                                return new GuidelineButtonImageBinding(contentLayout, contentLayout, guideline, guideline3, inputButton, inputImage, inputTitle, inputSubTitle);
                            }
                        }
                    }
                }
            }
        }
        // If both guidelines and the button are found but inputImage is missing, i was last set to
        // 2131297535, so the message names that resource.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    public static GuidelineButtonImageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so parent's layout parameters apply, attaches manually only
        // on request, and then binds the result.
        View view = inflater.inflate(2131493184, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
