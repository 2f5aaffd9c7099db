/*
 * Binds a RelativeLayout option row built around a radio button, an image container, an inner
 * LinearLayout and two pairs of description and subtitle texts. bind resolves seven children in
 * order. It casts the root only after all of them are found, then fills both rootView and
 * relativeLayout with it. A missing child stops the chain and raises an exception naming that id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;

public final class RadioOptionBinding implements ViewBinding {
    /**
     * The same object as relativeLayout; getRoot returns it typed as RelativeLayout rather than as
     * a ConstraintLayout.
     */
    private final RelativeLayout rootView;
    public final TextView containerDestinationDescription;
    public final AutoSizeTextView containerDestinationSubtitle;
    public final FrameLayout containerImage;
    public final RadioButton containerRadioButton;
    public final TextView containerTypeDescription;
    public final AutoSizeTextView containerTypeSubtitle;
    /**
     * The inner container is a child LinearLayout; the two text pairs and radio button are found
     * by searching under the root, not under this container.
     */
    public final LinearLayout innerContainer;
    public final RelativeLayout relativeLayout;

    private RadioOptionBinding(RelativeLayout rootView, TextView containerDestinationDescription,
            AutoSizeTextView containerDestinationSubtitle, FrameLayout containerImage,
            RadioButton containerRadioButton, TextView containerTypeDescription,
            AutoSizeTextView containerTypeSubtitle, LinearLayout innerContainer, RelativeLayout relativeLayout) {
        this.rootView = rootView;
        this.containerDestinationDescription = containerDestinationDescription;
        this.containerDestinationSubtitle = containerDestinationSubtitle;
        this.containerImage = containerImage;
        this.containerRadioButton = containerRadioButton;
        this.containerTypeDescription = containerTypeDescription;
        this.containerTypeSubtitle = containerTypeSubtitle;
        this.innerContainer = innerContainer;
        this.relativeLayout = relativeLayout;
    }

    /**
     * The ids are consecutive and tried in ascending order, so a row missing both the radio button
     * and innerContainer reports 2131297598, the radio button's id.
     */
    public static RadioOptionBinding bind(View rootView) {
        // id of the view being looked up, reported if it is missing
        int i = 2131297595;
        TextView containerDestinationDescription = ViewBindings.findChildViewById(rootView, i);
        if (containerDestinationDescription != null) {
            i = 2131297596;
            AutoSizeTextView containerDestinationSubtitle = ViewBindings.findChildViewById(rootView, i);
            if (containerDestinationSubtitle != null) {
                i = 2131297597;
                FrameLayout containerImage = ViewBindings.findChildViewById(rootView, i);
                if (containerImage != null) {
                    i = 2131297598;
                    RadioButton containerRadioButton = ViewBindings.findChildViewById(rootView, i);
                    if (containerRadioButton != null) {
                        i = 2131297599;
                        TextView containerTypeDescription = ViewBindings.findChildViewById(rootView, i);
                        if (containerTypeDescription != null) {
                            i = 2131297600;
                            AutoSizeTextView containerTypeSubtitle = ViewBindings.findChildViewById(rootView, i);
                            if (containerTypeSubtitle != null) {
                                i = 2131297601;
                                LinearLayout innerContainer = ViewBindings.findChildViewById(rootView, i);
                                if (innerContainer != null) {
                                    // Cast only after all seven children are found, so
                                    // missing-view errors are reported first, even for a root that
                                    // is not a RelativeLayout.
                                    RelativeLayout relativeLayout = (RelativeLayout) rootView;
                                    // relativeLayout is passed both as the root and for the
                                    // relativeLayout field.
                                    return new RadioOptionBinding(relativeLayout, containerDestinationDescription, containerDestinationSubtitle, containerImage, containerRadioButton, containerTypeDescription, containerTypeSubtitle, innerContainer, relativeLayout);
                                }
                            }
                        }
                    }
                }
            }
        }
        // i holds the id of the lookup that broke the chain, turned into a readable name for the
        // message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }
}
