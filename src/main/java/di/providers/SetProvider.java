package di.providers;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class SetProvider implements ComponentFactory {
    public static final SetProvider INSTANCE = new SetProvider();

    private SetProvider() {
    }

    @Override
    public final Object create(ComponentContainer resolver) {
        // Uses resolver.getProvider rather than resolver.get; a new ExecutorSelector is built per call.
        return new com.google.mlkit.common.sdkinternal.ExecutorSelector(resolver.getProvider(com.google.mlkit.common.sdkinternal.MlKitThreadPool.class));
    }
}
