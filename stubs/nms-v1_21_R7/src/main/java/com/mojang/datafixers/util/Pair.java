// Stand-in of the server's internals (v1_21_R7).
package com.mojang.datafixers.util;

public class Pair<F, S> {
    /**
     * Both values are dropped in this stub; the library's Pair keeps them.
     */
    public Pair(F arg0, S arg1) {
    }
}
