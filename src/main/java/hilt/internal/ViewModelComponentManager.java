/*
 * Keeps the Hilt activity-retained component inside a ViewModel in the owning ComponentActivity's
 * store, so the component outlives configuration changes. Each lookup builds a ViewModelProvider
 * over that store, and the custom factory runs only when no ComponentViewModel is stored yet. It
 * then builds a ViewModelCreationHelper from the creation extras, plus a retained component that
 * takes the helper as its saved-state holder. generatedComponent caches the component with
 * double-checked locking, while getViewModelHelper asks the provider again on each call; clearing
 * the store dispatches onCleared to the registry.
 */
package hilt.internal;

import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.reflect.KClass;

public final class ViewModelComponentManager implements dagger.hilt.internal.GeneratedComponentManager {
    private final ViewModelStoreOwner owner;
    private final Context context;
    private volatile dagger.hilt.android.components.ActivityRetainedComponent component;
    private final Object lock = new Object();

    abstract static class ComponentBuilderModule {
        /**
         * Returns a new RetainedLifecycleImpl on each call, the concrete type that onCleared casts
         * the registry to.
         */
        static dagger.hilt.android.ActivityRetainedLifecycle provideRegistry() {
            return new dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl();
        }
    }

    public interface ViewModelEntryPoint {
         dagger.hilt.android.ActivityRetainedLifecycle getRegistry();
    }

    public interface ComponentEntryPoint {
         dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder getBuilder();
    }

    // Retains the component and its helper across configuration changes.
    static final class ComponentViewModel extends ViewModel {
        private final dagger.hilt.android.components.ActivityRetainedComponent component;
        private final ViewModelCreationHelper viewModelHelper;

        ComponentViewModel(dagger.hilt.android.components.ActivityRetainedComponent component, ViewModelCreationHelper viewModelHelper) {
            this.component = component;
            this.viewModelHelper = viewModelHelper;
        }

        dagger.hilt.android.components.ActivityRetainedComponent getComponent() {
            return component;
        }

        ViewModelCreationHelper getViewModelHelper() {
            return viewModelHelper;
        }

        @Override
        protected void onCleared() {
            super.onCleared();
            // Runs when the owner's ViewModelStore is cleared. The registry must be a RetainedLifecycleImpl, or
            // the cast below throws ClassCastException.
            dagger.hilt.android.ActivityRetainedLifecycle registry = ((ViewModelEntryPoint) dagger.hilt.EntryPoints.get(component, ViewModelEntryPoint.class)).getRegistry();
            ((dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl) registry).dispatchOnCleared();
        }

    }

    /**
     * The same activity serves as the ViewModel store owner and as the context used to reach the
     * application's entry point.
     */
    ViewModelComponentManager(ComponentActivity owner) {
        this.owner = owner;
        this.context = owner;
    }

    private dagger.hilt.android.components.ActivityRetainedComponent createComponent() {
        return ((ComponentViewModel) this.createViewModelProvider(this.owner, this.context).get(ComponentViewModel.class)).getComponent();
    }

    private ViewModelProvider createViewModelProvider(ViewModelStoreOwner owner, final Context context) {
        return new ViewModelProvider(owner, new ViewModelProvider.Factory() {
            @Override
            public ViewModel create(Class modelClass) {
                // Requests without extras defer to the interface default and build no component;
                // only the extras overload below does.
                return ViewModelProvider.Factory.super.create(modelClass);
            }

            @Override
            public ViewModel create(Class modelClass, androidx.lifecycle.viewmodel.CreationExtras extras) {
                ViewModelCreationHelper helper = new ViewModelCreationHelper(extras);
                // The component is resolved through the application behind this context, and one
                // is built for each new ComponentViewModel, not for each call to get.
                dagger.hilt.android.components.ActivityRetainedComponent component = ((ComponentEntryPoint) dagger.hilt.android.EntryPointAccessors.fromApplication(context, ComponentEntryPoint.class)).getBuilder().savedStateHandleHolder(helper).build();
                return new ComponentViewModel(component, helper);
            }

            @Override
            public ViewModel create(KClass kClass, androidx.lifecycle.viewmodel.CreationExtras extras) {
                // KClass requests likewise defer to the interface default.
                return ViewModelProvider.Factory.super.create(kClass, extras);
            }
        });
    }

    @Override
    public dagger.hilt.android.components.ActivityRetainedComponent generatedComponent() {
        if (this.component == null) {
            synchronized (this.lock) {
                if (this.component == null) {
                    this.component = this.createComponent();
                }
            }
        }

        return this.component;
    }

    /**
     * A new provider is built on each call, but the store returns the existing ComponentViewModel,
     * so this helper is the same one given to the component.
     */
    public ViewModelCreationHelper getViewModelHelper() {
        return ((ComponentViewModel) this.createViewModelProvider(this.owner, this.context).get(ComponentViewModel.class)).getViewModelHelper();
    }
}
