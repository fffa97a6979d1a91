// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.world.phys;

public abstract class MovingObjectPosition {
    public EnumMovingObjectType d() {
        return null;
    }

    public Vec3D g() {
        return null;
    }

    public enum EnumMovingObjectType {
        a, b, c;
    }
}
