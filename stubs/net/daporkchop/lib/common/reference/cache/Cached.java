// Stand-in for the utility library's cached reference, written for this project from the calls the server makes.
package net.daporkchop.lib.common.reference.cache;

import java.util.Objects;
import java.util.function.Supplier;

/**
 * A value made by a supplier when first asked for.
 */
public interface Cached<T> {

    T get();

    /**
     * One value shared by every thread, made by the supplier on the first {@link #get()}.
     */
    static <T> Cached<T> global(Supplier<T> supplier) {
        Objects.requireNonNull(supplier, "supplier");
        return new Cached<>() {
            private volatile T value;

            @Override
            public T get() {
                T current = value;
                if (current == null) {
                    synchronized (this) {
                        current = value;
                        if (current == null) {
                            value = current = Objects.requireNonNull(supplier.get(), "cached value");
                        }
                    }
                }
                return current;
            }
        };
    }
}
