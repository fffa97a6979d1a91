// Stand-in of the server's internals (v1_21_R7).
package com.mojang.serialization;

public interface Codec<A> {
    default <T> DataResult<A> parse(DynamicOps<T> arg0, T arg1) {
        // Null here; the library decodes the input into a DataResult.
        return null;
    }
}
