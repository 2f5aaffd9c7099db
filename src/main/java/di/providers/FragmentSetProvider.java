/*
 * Each create call returns a new registration whose E6.a_2 provider is resolved only when that
 * provider is asked for it, not while this factory runs. The factory holds no state, and its
 * private constructor leaves INSTANCE as the only instance.
 */
package di.providers;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class FragmentSetProvider implements ComponentFactory {
    public static final FragmentSetProvider INSTANCE = new FragmentSetProvider();

    private FragmentSetProvider() {
    }

    @Override
    public final Object create(ComponentContainer resolver) {
        // Pairs CustomRemoteModel.class with resolver.getProvider(E6.a_2.class) in a new RemoteModelManager.RemoteModelManagerRegistration.
        return new com.google.mlkit.common.model.RemoteModelManager.RemoteModelManagerRegistration(com.google.mlkit.common.model.CustomRemoteModel.class, resolver.getProvider(E6.a_2.class));
    }
}
