/*
 * Inflates or binds the stopover_list layout, whose root is a GestureDetectorView, and exposes its
 * frame, action button, recycler view, check box, caption, footer and the root itself as typed
 * fields. inflate builds the tree and calls bind, which looks up six children by ID in a fixed
 * order and passes them to the private constructor. The first child that cannot be found stops
 * binding with a NullPointerException naming its resource. gestureView and getRoot both refer to
 * the root view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.GestureDetectorView;
import com.ixrozo.norvano.R;

public final class GestureListBinding implements ViewBinding {
    @NonNull
    private final GestureDetectorView rootView;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public final AppCompatButton actionButton;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final TextView captionText;

    /**
     * Same object as rootView; bind fills it by casting the root, not by a child lookup.
     */
    @NonNull
    public final GestureDetectorView gestureView;

    @NonNull
    public final TextView footerText;

    private GestureListBinding(@NonNull GestureDetectorView rootView,
            @NonNull FrameLayout frameLayout, @NonNull AppCompatButton actionButton,
            @NonNull RecyclerView recyclerView, @NonNull CheckBox checkBox,
            @NonNull TextView captionText, @NonNull GestureDetectorView gestureView,
            @NonNull TextView footerText) {
        this.rootView = rootView;
        this.frameLayout = frameLayout;
        this.actionButton = actionButton;
        this.recyclerView = recyclerView;
        this.checkBox = checkBox;
        this.captionText = captionText;
        this.gestureView = gestureView;
        this.footerText = footerText;
    }

    @Override
    @NonNull
    public GestureDetectorView getRoot() {
        return rootView;
    }

    @NonNull
    public static GestureListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent supplies layout parameters while attachment is done separately below, so the
        // method still binds and returns the inflated root; attachToParent true with a null parent
        // throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.stopover_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GestureListBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be reported by name.
        int id;
        // Any null lookup breaks here to the throw at the end; id is assigned just before each
        // lookup, so the message names the view that failed, e.g. R.id.recyclerView when the frame
        // and button were found but the list was not.
        missingId: {
            id = R.id.frameLayout;
            FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
            if (frameLayout == null) {
                break missingId;
            }

            id = R.id.actionButton;
            AppCompatButton actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.checkBox;
            CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            id = R.id.captionText;
            TextView captionText = ViewBindings.findChildViewById(rootView, id);
            if (captionText == null) {
                break missingId;
            }

            // Sits between lookups but does not change id, so it can never be the reported ID; a
            // root of another type fails here with ClassCastException.
            GestureDetectorView gestureView = (GestureDetectorView) rootView;

            id = R.id.footerText;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            return new GestureListBinding((GestureDetectorView) rootView, frameLayout, actionButton,
                    recyclerView, checkBox, captionText, gestureView, footerText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
