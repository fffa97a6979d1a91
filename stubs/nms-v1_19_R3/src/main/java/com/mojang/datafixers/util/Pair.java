// Stand-in of the server's internals (v1_19_R3).
package com.mojang.datafixers.util;

public class Pair<F, S> {

    /**
     * Both values are dropped here, unlike DataFixerUpper's Pair.
     */
    public Pair(F first, S second) {
    }
}
