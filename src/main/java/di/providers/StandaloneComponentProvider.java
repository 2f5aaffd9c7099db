package di.providers;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class StandaloneComponentProvider implements ComponentFactory {
    public static final StandaloneComponentProvider INSTANCE = new StandaloneComponentProvider();

    private StandaloneComponentProvider() {
    }

    @Override
    public final Object create(ComponentContainer resolver) {
        // The resolver is ignored, and every call returns a fresh MlKitThreadPool.
        return new com.google.mlkit.common.sdkinternal.MlKitThreadPool();
    }
}
