/*
 * Lazily creates and caches the Hilt fragment component for one Fragment, and offers static
 * helpers that wrap contexts or inflaters and find the Activity behind a context. The component is
 * built only once the fragment's host exists and is itself a generated component manager. The
 * host's FragmentComponentBuilder then receives the fragment, and the result is kept in a volatile
 * field guarded by a lock, with double-checked locking as in the activity manager.
 */
package hilt.internal;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;

public class FragmentComponentManager implements dagger.hilt.internal.GeneratedComponentManager {
    private final Fragment fragment;
    private volatile Object component;
    private final Object lock = new Object();

    public FragmentComponentManager(Fragment fragment) {
        this.fragment = fragment;
    }

    private Object createFragmentComponent() {
        // getHost() is null until the fragment is attached, so calling generatedComponent too
        // early fails here.
        dagger.hilt.internal.Preconditions.checkNotNull(this.fragment.getHost(), "Hilt Fragments must be attached before creating the component.");
        dagger.hilt.internal.Preconditions.checkState(this.fragment.getHost() instanceof dagger.hilt.internal.GeneratedComponentManager, "Hilt Fragments must be attached to an @AndroidEntryPoint Activity. Found: %s", this.fragment.getHost().getClass());
        // This subclass hook runs before the builder, and only once per manager, since generatedComponent() caches
        // the result.
        this.onAttachFragment(this.fragment);
        return dagger.hilt.EntryPoints.get(this.fragment.getHost(), FragmentEntryPoint.class).getBuilder().fragment(this.fragment).build();
    }

    /**
     * Both factories return a FragmentContextWrapper, which drops its fragment and inflater
     * references when the fragment is destroyed.
     */
    public static ContextWrapper createWrapper(Context context, Fragment fragment) {
        return new FragmentContextWrapper(context, fragment);
    }

    public static ContextWrapper createInflaterWrapper(LayoutInflater inflater, Fragment fragment) {
        return new FragmentContextWrapper(inflater, fragment);
    }

    // Unwraps context wrappers until an Activity or the innermost base context is reached.
    public static final Context unwrapActivity(Context context) {
        // For example, a FragmentContextWrapper whose base is an Activity yields that Activity. A
        // chain with no Activity stops at the first context that is not a ContextWrapper, and that
        // context is returned.
        while(context instanceof ContextWrapper && !(context instanceof Activity)) {
            ContextWrapper wrapper = (ContextWrapper)context;
            context = wrapper.getBaseContext();
        }
        return context;
    }

    /**
     * Empty by default, so a plain manager does nothing extra before building the component.
     */
    protected void onAttachFragment(Fragment fragment) {
    }

    @Override
    public Object generatedComponent() {
        if (this.component == null) {
            synchronized(this.lock) {
                if (this.component == null) {
                    this.component = this.createFragmentComponent();
                }
            }
        }

        return this.component;
    }

    public interface FragmentEntryPoint {
        dagger.hilt.android.internal.builders.FragmentComponentBuilder getBuilder();
    }
}
