package di.providers;

import h6.e_2;
import h6.h_2;

public final class FragmentSetProvider implements h_2 {
    public static final FragmentSetProvider INSTANCE = new FragmentSetProvider();

    private FragmentSetProvider() {
    }

    @Override
    public final Object a(e_2 resolver) {
        // Pairs F6.a_2.class with resolver.b(E6.a_2.class) in a new F6.c_2.a_2.
        return new F6.c_2.a_2(F6.a_2.class, resolver.b(E6.a_2.class));
    }
}
