/*
 * Inflates or binds a layout whose root ConstraintLayout holds a RecyclerView, and keeps typed
 * references to both. inflate builds the view from R.layout.recycler_list_3 and hands it to bind.
 * bind requires the RecyclerView child and throws a NullPointerException naming its ID if it is
 * absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrozo.norvano.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RecyclerListBinding3 implements ViewBinding {
    private final ConstraintLayout rootView;

    public final ConstraintLayout container;

    public final RecyclerView recyclerView;

    private RecyclerListBinding3(ConstraintLayout rootView, ConstraintLayout container,
            RecyclerView recyclerView) {
        this.rootView = rootView;
        this.container = container;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerListBinding3 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the returned view is the layout root that bind casts;
        // attaching is done separately below.
        View root = inflater.inflate(R.layout.recycler_list_3, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerListBinding3 bind(@NonNull View rootView) {
        // The cast runs first, so a root that is not a ConstraintLayout fails with
        // ClassCastException before the lookup; container is the root itself.
        ConstraintLayout container = (ConstraintLayout) rootView;

        int id = R.id.recyclerView;
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
        if (recyclerView == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new RecyclerListBinding3((ConstraintLayout) rootView, container, recyclerView);
    }
}
