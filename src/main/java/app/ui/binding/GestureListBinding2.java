/*
 * Binds a layout rooted at a GestureDetectorView and exposes six child views found by ID. inflate
 * builds the tree and passes it to bind, which looks up each child in order and stops at the first
 * one missing. It then throws a NullPointerException naming that child's ID. The root is cast only
 * after all six children are found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrozo.norvano.GestureDetectorView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class GestureListBinding2 implements ViewBinding {
    /**
     * Same object as gestureRoot; both fields come from the single cast of the root in bind.
     */
    private final GestureDetectorView rootView;

    public final FrameLayout listContainer;

    public final TextView emptyText;

    public final AppCompatButton actionButton;

    public final RecyclerView itemsList;

    public final CheckBox checkBox;

    public final TextView statusText;

    /**
     * Not found by lookup; it is the root view itself, exposed under a second name.
     */
    public final GestureDetectorView gestureRoot;

    private GestureListBinding2(GestureDetectorView rootView, FrameLayout listContainer, TextView emptyText,
            AppCompatButton actionButton, RecyclerView itemsList, CheckBox checkBox, TextView statusText,
            GestureDetectorView gestureRoot) {
        this.rootView = rootView;
        this.listContainer = listContainer;
        this.emptyText = emptyText;
        this.actionButton = actionButton;
        this.itemsList = itemsList;
        this.checkBox = checkBox;
        this.statusText = statusText;
        this.gestureRoot = gestureRoot;
    }

    @Override
    public GestureDetectorView getRoot() {
        return rootView;
    }

    /**
     * Inflates the view without attaching it, then adds it to parent only when asked, so parent
     * must be non-null whenever attachToParent is true.
     */
    public static GestureListBinding2 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        final int attachToKey = 2131493052;
        View root = inflater.inflate(attachToKey, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static GestureListBinding2 bind(View view) {
        var idx = 2131296896;
        FrameLayout frameLayout = ViewBindings.findChildViewById(view, idx);

        if (frameLayout != null) {
            // idx is updated inside each call, so on a null result it holds this view's ID for the
            // exception below.
            TextView textView = ViewBindings.findChildViewById(view, idx = 2131297892);

            if (textView != null) {
                AppCompatButton appCompatButton = ViewBindings.findChildViewById(view, idx = 2131298124);

                if (appCompatButton != null) {
                    RecyclerView recyclerView = ViewBindings.findChildViewById(view, idx = 2131298125);

                    if (recyclerView != null) {
                        CheckBox checkBox = ViewBindings.findChildViewById(view, idx = 2131298126);

                        if (checkBox != null) {
                            // The cast gives the var local the TextView type; the other locals get
                            // their type from their declarations.
                            var statusText = (TextView) ViewBindings.findChildViewById(view, idx = 2131298127);

                            if (statusText != null) {
                                // The cast comes last, so a root of the wrong type shows up as
                                // ClassCastException only after every child exists.
                                GestureDetectorView gestureDetectorView = (GestureDetectorView) view;

                                // gestureDetectorView is passed as both rootView and gestureRoot.
                                return new GestureListBinding2(gestureDetectorView, frameLayout, textView, appCompatButton,
                                        recyclerView, checkBox, statusText, gestureDetectorView);
                            }
                        }
                    }
                }
            }
        }

        throw new NullPointerException(
                "Missing required view with ID: ".concat(view.getResources().getResourceName(idx)));

    }

}
