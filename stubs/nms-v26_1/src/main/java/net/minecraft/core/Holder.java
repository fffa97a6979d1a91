// Stand-in of the server's internals (v26_1).
package net.minecraft.core;

public interface Holder<T> {
    T value();

    interface Reference<T> extends Holder<T> {
    }
}
