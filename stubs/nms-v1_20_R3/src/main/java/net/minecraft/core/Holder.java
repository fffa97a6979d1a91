// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.core;

public interface Holder<T> {
    T a();

    class c<T> implements Holder<T> {
        @Override
        public T a() {
            return null;
        }
    }
}
