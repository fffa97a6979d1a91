// Stand-in of the server's internals (v26_2).
package com.mojang.serialization;

public interface DynamicOps<T> {
}
