// Stand-in of the server's internals (v26_2).
package net.minecraft.world.phys;

public abstract class HitResult {
    public Type getType() { return null; }
    public Vec3 getLocation() { return null; }

    public enum Type {
        MISS, BLOCK, ENTITY
    }
}
