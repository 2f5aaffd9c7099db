package hilt.internal;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;

public class FragmentComponentManager implements Fa.b_2 {
    private final Fragment fragment;
    private volatile Object component;
    private final Object lock = new Object();

    public FragmentComponentManager(Fragment fragment) {
        this.fragment = fragment;
    }

    private Object createFragmentComponent() {
        // Attachment and host type are checked first because every later line dereferences
        // getHost().
        Fa.d_2.b(this.fragment.getHost(), "Hilt Fragments must be attached before creating the component.");
        Fa.d_2.c(this.fragment.getHost() instanceof Fa.b_2, "Hilt Fragments must be attached to an @AndroidEntryPoint Activity. Found: %s", this.fragment.getHost().getClass());
        // This subclass hook runs before the builder, and only once per manager, since y() caches
        // the result.
        this.onAttachFragment(this.fragment);
        return ((FragmentEntryPoint) wa.a_2.a(this.fragment.getHost(), FragmentEntryPoint.class)).getBuilder().b(this.fragment).a();
    }

    public static ContextWrapper createWrapper(Context context, Fragment fragment) {
        // Each call creates a new wrapper, which registers its own lifecycle observer on the
        // fragment.
        return new FragmentContextWrapper(context, fragment);
    }

    public static ContextWrapper createInflaterWrapper(LayoutInflater inflater, Fragment fragment) {
        return new FragmentContextWrapper(inflater, fragment);
    }

    // Unwraps context wrappers until an Activity or the innermost base context is reached.
    public static final Context unwrapActivity(Context context) {
        // Returns the first Activity found, otherwise the innermost non-wrapper context; a null
        // input is returned unchanged.
        while(context instanceof ContextWrapper && !(context instanceof Activity)) {
            ContextWrapper wrapper = (ContextWrapper)context;
            context = wrapper.getBaseContext();
        }
        return context;
    }

    protected void onAttachFragment(Fragment fragment) {
    }

    @Override
    public Object y() {
        // Double-checked locking: creation runs at most once unless it yields null.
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
        Ba.c_2 getBuilder();
    }
}
