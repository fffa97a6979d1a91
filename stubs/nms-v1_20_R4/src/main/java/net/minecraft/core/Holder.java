// Stand-in of the server's internals (v1_20_R4).
package net.minecraft.core;

public interface Holder<T> {
    T value();
}
