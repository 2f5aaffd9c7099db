/*
 * Static accessor that returns a new ActivityRetainedLifecycle from ViewModelComponentManager's
 * module; checkNotNullFromProvides rejects a null result.
 */
package hilt.internal;

public abstract class SingletonComponentHolder implements dagger.internal.Factory {
    public static dagger.hilt.android.ActivityRetainedLifecycle getSingletonComponent() {
        // provideRegistry creates a new RetainedLifecycleImpl on every call.
        return (dagger.hilt.android.ActivityRetainedLifecycle) dagger.internal.Preconditions.checkNotNullFromProvides(ViewModelComponentManager.ComponentBuilderModule.provideRegistry());
    }
}
