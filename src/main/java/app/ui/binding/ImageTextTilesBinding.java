/*
 * Binds a ConstraintLayout tile made of four item views, a header, a fourth title and a footer
 * block with its own image and two texts. bind runs ten lookups in a fixed order, each only after
 * the one before it succeeds. It throws with the resource name of the first id not found. When all
 * ten are present, it casts the root and passes the views to the constructor in that same order.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.customViews.ImageTextCustomView;

public final class ImageTextTilesBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final ImageView tileFooterImage;
    /**
     * The four item fields are declared in the order four, one, three, two, which is also the
     * order bind looks them up and the constructor receives them.
     */
    public final ImageTextCustomView itemFour;
    public final ImageTextCustomView itemOne;
    public final ImageTextCustomView itemThree;
    public final ImageTextCustomView itemTwo;
    /**
     * A ConstraintLayout child inside the root, distinct from rootView.
     */
    public final ConstraintLayout tileFooter;
    public final TextView tileFooterSubTitleText;
    public final AutoSizeTextView tileFooterTitleText;
    public final TextView tileHeader;
    public final TextView tileTitleFour;

    private ImageTextTilesBinding(ConstraintLayout rootView, ImageView tileFooterImage, ImageTextCustomView itemFour,
            ImageTextCustomView itemOne, ImageTextCustomView itemThree, ImageTextCustomView itemTwo,
            ConstraintLayout tileFooter, TextView tileFooterSubTitleText, AutoSizeTextView tileFooterTitleText,
            TextView tileHeader, TextView tileTitleFour) {
        this.rootView = rootView;
        this.tileFooterImage = tileFooterImage;
        this.itemFour = itemFour;
        this.itemOne = itemOne;
        this.itemThree = itemThree;
        this.itemTwo = itemTwo;
        this.tileFooter = tileFooter;
        this.tileFooterSubTitleText = tileFooterSubTitleText;
        this.tileFooterTitleText = tileFooterTitleText;
        this.tileHeader = tileHeader;
        this.tileTitleFour = tileTitleFour;
    }

    /**
     * The order of lookups decides which id is reported: a tile missing both itemTwo and
     * tileHeader reports itemTwo's id, because the tileHeader lookup is never reached.
     */
    public static ImageTextTilesBinding bind(View rootView) {
        // id of the view being looked up, reported if it is missing
        int i = 2131297057;
        // Each explicit cast applies to the found view before the null check. A null passes the
        // cast and reaches the null check, but a view of another class under the id throws
        // ClassCastException here.
        ImageView tileFooterImage = (ImageView) ViewBindings.findChildViewById(rootView, i);
        if (tileFooterImage != null) {
            i = 2131297649;
            ImageTextCustomView itemFour = (ImageTextCustomView) ViewBindings.findChildViewById(rootView, i);
            if (itemFour != null) {
                i = 2131297650;
                ImageTextCustomView itemOne = (ImageTextCustomView) ViewBindings.findChildViewById(rootView, i);
                if (itemOne != null) {
                    i = 2131297652;
                    ImageTextCustomView itemThree = (ImageTextCustomView) ViewBindings.findChildViewById(rootView, i);
                    if (itemThree != null) {
                        i = 2131297653;
                        ImageTextCustomView itemTwo = (ImageTextCustomView) ViewBindings.findChildViewById(rootView, i);
                        if (itemTwo != null) {
                            i = 2131297870;
                            // The footer container is looked up from the root like the other
                            // children, so its own children are found by searching under the root
                            // as well.
                            ConstraintLayout tileFooter = (ConstraintLayout) ViewBindings.findChildViewById(rootView, i);
                            if (tileFooter != null) {
                                i = 2131297976;
                                TextView tileFooterSubTitleText = (TextView) ViewBindings.findChildViewById(rootView, i);
                                if (tileFooterSubTitleText != null) {
                                    i = 2131297991;
                                    AutoSizeTextView tileFooterTitleText = (AutoSizeTextView) ViewBindings.findChildViewById(rootView, i);
                                    if (tileFooterTitleText != null) {
                                        i = 2131298040;
                                        TextView tileHeader = (TextView) ViewBindings.findChildViewById(rootView, i);
                                        if (tileHeader != null) {
                                            i = 2131298041;
                                            TextView tileTitleFour = (TextView) ViewBindings.findChildViewById(rootView, i);
                                            if (tileTitleFour != null) {
                                                // The root is cast last, so every missing-view error
                                                // is raised before a root of the wrong class could
                                                // be detected.
                                                return new ImageTextTilesBinding((ConstraintLayout) rootView, tileFooterImage, itemFour, itemOne, itemThree, itemTwo, tileFooter, tileFooterSubTitleText, tileFooterTitleText, tileHeader, tileTitleFour);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // After ten nested checks, i still names only the single id whose lookup failed.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
