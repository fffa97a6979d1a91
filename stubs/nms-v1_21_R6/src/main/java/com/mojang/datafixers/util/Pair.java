// Stand-in of the server's internals (v1_21_R6).
package com.mojang.datafixers.util;

/**
 * Nothing is stored here, so the getters and of give null, unlike DataFixerUpper's Pair.
 */
public class Pair<F, S> {
    public Pair(F arg0, S arg1) {
    }
    public static <F, S> Pair<F, S> of(F arg0, S arg1) {
        return null;
    }
    public F getFirst() {
        return null;
    }
    public S getSecond() {
        return null;
    }
}
