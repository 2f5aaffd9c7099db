/*
 * Firebase component factory that, on each create call, resolves the MlKitContext from the
 * container and returns a new E6.a_2. Because the constructor is private, INSTANCE is the only
 * instance.
 */
package di.providers;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class FragmentComponentProvider implements ComponentFactory {
    public static final FragmentComponentProvider INSTANCE = new FragmentComponentProvider();

    private FragmentComponentProvider() {
    }

    @Override
    public final Object create(ComponentContainer resolver) {
        // Takes the same MlKitContext dependency as ActivityComponentProvider, but wraps it in E6.a_2.
        return new E6.a_2((com.google.mlkit.common.sdkinternal.MlKitContext) resolver.get(com.google.mlkit.common.sdkinternal.MlKitContext.class));
    }
}
