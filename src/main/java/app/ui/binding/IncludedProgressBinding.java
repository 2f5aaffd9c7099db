package app.ui.binding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.viewbinding.ViewBinding;

/**
 * Binding of layout/included_progress, which ToolbarScreenBinding and MapScreenBinding include:
 * its root is the progress bar itself.
 */
public final class IncludedProgressBinding implements ViewBinding {
    private final ProgressBar rootView;

    private IncludedProgressBinding(ProgressBar rootView) {
        this.rootView = rootView;
    }

    @Override
    public ProgressBar getRoot() {
        return rootView;
    }

    public static IncludedProgressBinding bind(View view) {
        return new IncludedProgressBinding((ProgressBar) view);
    }
}
