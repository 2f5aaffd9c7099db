package di.providers;

import h6.e_2;
import h6.h_2;

import java.util.Set;

public final class ArrayProvider implements h_2 {
    public static final ArrayProvider INSTANCE = new ArrayProvider();

    private ArrayProvider() {
    }

    @Override
    public final Object a(e_2 resolver) {
        // Raw Set, so element types are unchecked; it is handed directly to F6.c_2.
        Set set = resolver.d(F6.c_2.a_2.class);
        return new F6.c_2(set);
    }
}
