// Stand-in of the server's internals (v1_20_R4).
package net.minecraft.resources;

public class ResourceLocation {
    /**
     * Always null here; the server returns the key's path.
     */
    public String getPath() {
        return null;
    }
}
