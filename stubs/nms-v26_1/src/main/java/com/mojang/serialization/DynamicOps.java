// Stand-in of the server's internals (v26_1).
package com.mojang.serialization;

public interface DynamicOps<T> {
}
