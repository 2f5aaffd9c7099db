package di.providers;

import h6.e_2;
import h6.h_2;

public final class FragmentComponentProvider implements h_2 {
    public static final FragmentComponentProvider INSTANCE = new FragmentComponentProvider();

    private FragmentComponentProvider() {
    }

    @Override
    public final Object a(e_2 resolver) {
        // Takes the same G6.i_2 dependency as ActivityComponentProvider, but wraps it in E6.a_2.
        return new E6.a_2((G6.i_2) resolver.a(G6.i_2.class));
    }
}
