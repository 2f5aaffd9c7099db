package di.providers;

import h6.e_2;
import h6.h_2;

/**
 * Stateless, so one shared INSTANCE serves every call; each call builds a new H6.a_2.
 */
public final class ActivityComponentProvider implements h_2 {
    public static final ActivityComponentProvider INSTANCE = new ActivityComponentProvider();

    private ActivityComponentProvider() {
    }

    @Override
    public final Object a(e_2 resolver) {
        return new H6.a_2((G6.i_2) resolver.a(G6.i_2.class));
    }
}
