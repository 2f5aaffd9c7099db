/*
 * Binds a layout that is inflated directly into a caller's parent, which then serves as the
 * binding root. bind finds four views by id in ascending id order (icon, title, progress bar,
 * subtitle). It either returns them all or throws, naming the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;

public final class ProgressItemBinding3 implements ViewBinding {

    /**
     * Holds whatever view was given to bind; after inflate this is the parent, not a view created
     * from the layout.
     */
    private final View rootView;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final AutoSizeTextView titleText;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final AutoSizeTextView subtitleText;

    private ProgressItemBinding3(@NonNull View rootView, @NonNull ImageView icon,
            @NonNull AutoSizeTextView titleText, @NonNull ProgressBar progressBar,
            @NonNull AutoSizeTextView subtitleText) {
        this.rootView = rootView;
        this.icon = icon;
        this.titleText = titleText;
        this.progressBar = progressBar;
        this.subtitleText = subtitleText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ProgressItemBinding3 inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // @NonNull is only an annotation, so this check is what actually rejects a null parent.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // Attaches the layout's views to parent as part of inflation, so there is no separate
        // addView step and no attach flag.
        inflater.inflate(2131493063, parent);
        return bind(parent);
    }

    @NonNull
    public static ProgressItemBinding3 bind(@NonNull View rootView) {
        // Breaks out with the id of the first view that is missing.
        int id;
        missingId: {
            id = 2131297023;
            // Each lookup's result is cast to the declared type on assignment, so a view of the
            // wrong class under this id throws ClassCastException instead of breaking out.
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = 2131297024;
            AutoSizeTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = 2131297025;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = 2131297026;
            AutoSizeTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            return new ProgressItemBinding3(rootView, icon, titleText, progressBar, subtitleText);
        }
        // Reached only through a break; for example, a missing progressBar leaves id at
        // 2131297025.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
