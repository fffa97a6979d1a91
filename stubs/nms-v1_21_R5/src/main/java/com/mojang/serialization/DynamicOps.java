// Stand-in of the server's internals (v1_21_R5).
package com.mojang.serialization;

public interface DynamicOps<T> {
}
