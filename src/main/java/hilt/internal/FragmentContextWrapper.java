/*
 * Context wrapper tied to a fragment's lifecycle. For the layout_inflater service it hands out a
 * LayoutInflater cloned into itself, and it passes every other service request to the base
 * context. It can start from a plain context, fetching the base inflater on first request, or from
 * an existing inflater, whose context becomes the base. Both constructors register a lifecycle
 * observer that clears the fragment and inflater references on destroy.
 */
package hilt.internal;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

final class FragmentContextWrapper extends ContextWrapper {
    private LayoutInflater baseInflater = null;
    private LayoutInflater clonedInflater;
    private Fragment fragment;
    // Drops the fragment and inflater references once the fragment is destroyed.
    private final LifecycleEventObserver lifecycleObserver = new LifecycleEventObserver() {
        @Override
        public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                FragmentContextWrapper.this.fragment = null;
                FragmentContextWrapper.this.baseInflater = null;
                FragmentContextWrapper.this.clonedInflater = null;
            }
        }
    };

    FragmentContextWrapper(Context base, Fragment fragment) {
        super(dagger.hilt.internal.Preconditions.checkNotNull(base));
        this.fragment = dagger.hilt.internal.Preconditions.checkNotNull(fragment);
        fragment.getLifecycle().addObserver(this.lifecycleObserver);
    }

    @Override
    public Object getSystemService(String name) {
        if (!"layout_inflater".equals(name)) {
            return this.getBaseContext().getSystemService(name);
        } else {
            // The clone is made once and reused. If ON_DESTROY has nulled both inflaters, the next
            // request fetches the inflater and clones it again.
            if (this.clonedInflater == null) {
                if (this.baseInflater == null) {
                    this.baseInflater = (LayoutInflater)this.getBaseContext().getSystemService("layout_inflater");
                }

                // Cloning into this wrapper makes views inflated through the clone see this
                // wrapper as their context.
                this.clonedInflater = this.baseInflater.cloneInContext(this);
            }

            return this.clonedInflater;
        }
    }

    FragmentContextWrapper(LayoutInflater inflater, Fragment fragment) {
        super(dagger.hilt.internal.Preconditions.checkNotNull(dagger.hilt.internal.Preconditions.checkNotNull(inflater).getContext()));
        this.baseInflater = inflater;
        this.fragment = dagger.hilt.internal.Preconditions.checkNotNull(fragment);
        fragment.getLifecycle().addObserver(this.lifecycleObserver);
    }
}
