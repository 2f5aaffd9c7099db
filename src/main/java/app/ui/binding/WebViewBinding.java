/*
 * Inflates or binds the web_view layout, whose root is a WindowInsetsCoordinatorLayout, and
 * exposes its back button, frame, image, progress bar, content layout, web view and the root
 * itself as typed fields. Both inflate overloads end in bind, which looks up six children by ID in
 * a fixed order and passes them to the private constructor. The first child that cannot be found
 * stops binding with a NullPointerException naming its resource. coordinatorView and getRoot
 * return the same view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.R;
import com.ixrozo.norvano.fragments.WindowInsetsCoordinatorLayout;

public final class WebViewBinding implements ViewBinding {
    @NonNull
    private final WindowInsetsCoordinatorLayout rootView;

    @NonNull
    public final ImageButton backButton;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final ProgressBar progressBar;

    /**
     * Same object as rootView; bind sets it from the root by cast, not by lookup.
     */
    @NonNull
    public final WindowInsetsCoordinatorLayout coordinatorView;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final WebView webView;

    private WebViewBinding(@NonNull WindowInsetsCoordinatorLayout rootView,
            @NonNull ImageButton backButton, @NonNull FrameLayout frameLayout,
            @NonNull ImageView imageView, @NonNull ProgressBar progressBar,
            @NonNull WindowInsetsCoordinatorLayout coordinatorView,
            @NonNull ConstraintLayout contentLayout, @NonNull WebView webView) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.frameLayout = frameLayout;
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.coordinatorView = coordinatorView;
        this.contentLayout = contentLayout;
        this.webView = webView;
    }

    @Override
    @NonNull
    public WindowInsetsCoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent and never attaches, so the root gets no parent-derived layout
     * parameters.
     */
    @NonNull
    public static WebViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WebViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is left false so the inflated root, not parent, is what bind receives; the root
        // is added to parent afterwards only when asked, and parent must then be non-null.
        View root = inflater.inflate(R.layout.web_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WebViewBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be reported by name.
        int id;
        // The lookups run in the order below and stop at the first null, leaving id on that ID;
        // with everything present except the progress bar, the message names R.id.progressBar.
        missingId: {
            id = R.id.backButton;
            ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.webFrame;
            FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
            if (frameLayout == null) {
                break missingId;
            }

            id = R.id.webImageView;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            // The cast sits between lookups but leaves id unchanged; a root of another type throws
            // ClassCastException here.
            WindowInsetsCoordinatorLayout coordinatorView = (WindowInsetsCoordinatorLayout) rootView;

            id = R.id.contentLayout;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.webView;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            return new WebViewBinding((WindowInsetsCoordinatorLayout) rootView, backButton,
                    frameLayout, imageView, progressBar, coordinatorView, contentLayout, webView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
