// Stand-in of the server's internals (v1_21_R4).
package com.mojang.datafixers.util;

public class Pair<F, S> {
    /**
     * Drops both values, unlike the library's Pair, which keeps them.
     */
    public Pair(F first, S second) {
    }
}
