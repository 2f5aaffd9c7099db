/*
 * Binds a checkable row with a ConstraintLayout root, collecting two guideline views, an image, a
 * check box and two text views. bind resolves six children in order. It returns a binding holding
 * all of them, or throws naming the first id it could not find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CheckableRowBinding3 implements ViewBinding {
    private final ConstraintLayout rootView;
    /**
     * Typed only as View, so any view class found under this id is accepted.
     */
    public final View m2mGuideline;
    public final Guideline guideline;
    public final ImageView inputImage;
    public final CheckBox inputImageCheckBox;
    public final TextView inputTitle;
    public final TextView inputValue;

    private CheckableRowBinding3(ConstraintLayout rootView, View m2mGuideline, Guideline guideline,
            ImageView inputImage, CheckBox inputImageCheckBox, TextView inputTitle, TextView inputValue) {
        this.rootView = rootView;
        this.m2mGuideline = m2mGuideline;
        this.guideline = guideline;
        this.inputImage = inputImage;
        this.inputImageCheckBox = inputImageCheckBox;
        this.inputTitle = inputTitle;
        this.inputValue = inputValue;
    }

    /**
     * The nested ifs make the lookups strictly sequential. If m2mGuideline is missing, the other
     * five ids are never searched and i still holds the first id when the exception is built.
     */
    public static CheckableRowBinding3 bind(View rootView) {
        // id of the view being looked up, reported if it is missing
        int i = 2131296703;
        View m2mGuideline = ViewBindings.findChildViewById(rootView, i);
        if (m2mGuideline != null) {
            i = 2131296928;
            Guideline guideline = ViewBindings.findChildViewById(rootView, i);
            if (guideline != null) {
                i = 2131296971;
                ImageView inputImage = ViewBindings.findChildViewById(rootView, i);
                if (inputImage != null) {
                    i = 2131296977;
                    CheckBox inputImageCheckBox = ViewBindings.findChildViewById(rootView, i);
                    if (inputImageCheckBox != null) {
                        i = 2131298056;
                        TextView inputTitle = ViewBindings.findChildViewById(rootView, i);
                        if (inputTitle != null) {
                            i = 2131298062;
                            TextView inputValue = ViewBindings.findChildViewById(rootView, i);
                            if (inputValue != null) {
                                // The root is cast only after every child is found, so a root that
                                // is not a ConstraintLayout but has all six children fails here
                                // with ClassCastException.
                                return new CheckableRowBinding3((ConstraintLayout) rootView, m2mGuideline, guideline, inputImage, inputImageCheckBox, inputTitle, inputValue);
                            }
                        }
                    }
                }
            }
        }
        // The message names the resource held in i, which is always the last id tried, the one
        // whose lookup returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
