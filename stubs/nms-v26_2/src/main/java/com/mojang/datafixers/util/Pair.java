// Stand-in of the server's internals (v26_2).
package com.mojang.datafixers.util;

public class Pair<F, S> {
    public Pair(F first, S second) { }
}
