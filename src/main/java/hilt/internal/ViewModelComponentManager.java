package hilt.internal;

import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.Y_2;

import kotlin.reflect.KClass;

/**
 * The owning activity serves both as the ViewModelStoreOwner and as the context for the component
 * builder lookup.
 */
public final class ViewModelComponentManager implements Fa.b_2 {
    private final ViewModelStoreOwner owner;
    private final Context context;
    private volatile ya.b_2 component;
    private final Object lock = new Object();

    abstract static class ComponentBuilderModule {
        static xa.a_2 provideRegistry() {
            return new Ca.f_2();
        }
    }

    public interface ViewModelEntryPoint {
         xa.a_2 getRegistry();
    }

    public interface ComponentEntryPoint {
         Ba.b_2 getBuilder();
    }

    // Retains the component and its helper across configuration changes.
    static final class ComponentViewModel extends ViewModel {
        private final ya.b_2 component;
        private final ViewModelCreationHelper viewModelHelper;

        ComponentViewModel(ya.b_2 component, ViewModelCreationHelper viewModelHelper) {
            this.component = component;
            this.viewModelHelper = viewModelHelper;
        }

        ya.b_2 getComponent() {
            return component;
        }

        ViewModelCreationHelper getViewModelHelper() {
            return viewModelHelper;
        }

        @Override
        protected void onCleared() {
            super.onCleared();
            // Runs when the owner's ViewModelStore is cleared. The registry must be a Ca.f_2, or
            // the cast below throws ClassCastException.
            xa.a_2 registry = ((ViewModelEntryPoint) wa.a_2.a(component, ViewModelEntryPoint.class)).getRegistry();
            ((Ca.f_2) registry).a();
        }

    }

    ViewModelComponentManager(ComponentActivity owner) {
        this.owner = owner;
        this.context = owner;
    }

    private ya.b_2 createComponent() {
        // ViewModelProvider.get returns the already stored instance when one exists, so the
        // factory below runs only on the first access for this store.
        return ((ComponentViewModel) this.createViewModelProvider(this.owner, this.context).get(ComponentViewModel.class)).getComponent();
    }

    private ViewModelProvider createViewModelProvider(ViewModelStoreOwner owner, final Context context) {
        return new ViewModelProvider(owner, new ViewModelProvider.Factory() {
            @Override
            public ViewModel create(Class modelClass) {
                return Y_2.a(this, modelClass);
            }

            @Override
            public ViewModel create(Class modelClass, p2.a_2 extras) {
                // A fresh helper is made per creation. That same helper is stored in the ViewModel
                // and later returned by getViewModelHelper.
                ViewModelCreationHelper helper = new ViewModelCreationHelper(extras);
                ya.b_2 component = ((ComponentEntryPoint) xa.b_2.a(context, ComponentEntryPoint.class)).getBuilder().b(helper).a();
                return new ComponentViewModel(component, helper);
            }

            @Override
            public ViewModel create(KClass kClass, p2.a_2 extras) {
                return Y_2.c(this, kClass, extras);
            }
        });
    }

    @Override
    public ya.b_2 y() {
        // Caches the component on the manager itself; the ViewModel lookup runs at most once
        // unless it yields null.
        if (this.component == null) {
            synchronized (this.lock) {
                if (this.component == null) {
                    this.component = this.createComponent();
                }
            }
        }

        return this.component;
    }

    public ViewModelCreationHelper getViewModelHelper() {
        // Building a new provider on each call is harmless: get finds the stored
        // ComponentViewModel, so the same helper comes back.
        return ((ComponentViewModel) this.createViewModelProvider(this.owner, this.context).get(ComponentViewModel.class)).getViewModelHelper();
    }
}
