/*
 * Binds a ConstraintLayout row with an image, an auto-sizing title and a value text. bind checks
 * the three ids in order and returns the binding or throws naming the first one missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;

public final class ImageTextRowBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final ImageView inputImage;
    /**
     * The lookups assign straight into these field types, so a view of another class under this id
     * throws ClassCastException instead of the missing-view error.
     */
    public final AutoSizeTextView inputTitle;
    public final TextView inputValue;

    private ImageTextRowBinding(ConstraintLayout rootView, ImageView inputImage, AutoSizeTextView inputTitle,
            TextView inputValue) {
        this.rootView = rootView;
        this.inputImage = inputImage;
        this.inputTitle = inputTitle;
        this.inputValue = inputValue;
    }

    public static ImageTextRowBinding bind(View rootView) {
        // id of the view being looked up, reported if it is missing
        int i = 2131297061;
        ImageView inputImage = ViewBindings.findChildViewById(rootView, i);
        if (inputImage != null) {
            i = 2131297962;
            AutoSizeTextView inputTitle = ViewBindings.findChildViewById(rootView, i);
            if (inputTitle != null) {
                i = 2131298035;
                TextView inputValue = ViewBindings.findChildViewById(rootView, i);
                if (inputValue != null) {
                    // The root cast comes last, after all three children are found.
                    return new ImageTextRowBinding((ConstraintLayout) rootView, inputImage, inputTitle, inputValue);
                }
            }
        }
        // i names the lookup that returned null; earlier ids have all been found by this point.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
