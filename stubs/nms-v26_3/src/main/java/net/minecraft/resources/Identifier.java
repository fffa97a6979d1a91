// Stand-in of the server's internals (v26_3).
package net.minecraft.resources;

public class Identifier {
    /**
     * Always null here; the server returns null only for a malformed id.
     */
    public static Identifier tryParse(String id) { return null; }
}
