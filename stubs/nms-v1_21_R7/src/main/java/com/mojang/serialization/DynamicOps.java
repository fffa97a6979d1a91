// Stand-in of the server's internals (v1_21_R7).
package com.mojang.serialization;

public interface DynamicOps<T> {
}
