// Stand-in of the server's internals (v26_1).
package net.minecraft.resources;

public class Identifier {
    /**
     * Null here.
     */
    public String getPath() { return null; }
}
