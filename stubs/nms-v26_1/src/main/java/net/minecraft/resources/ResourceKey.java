// Stand-in of the server's internals (v26_1).
package net.minecraft.resources;

public class ResourceKey<T> {
    /**
     * Null here.
     */
    public Identifier identifier() { return null; }
}
