// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.core;

public interface Holder<T> {
    T a();

    public static abstract class c<T> implements Holder<T> {
    }
}
