// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.entity;

public class EntityTypes<T extends Entity> {
    /**
     * Every type is null in this stub, unlike the server's.
     */
    public static final EntityTypes<?> h = null;
    public static final EntityTypes<?> r = null;
    public static final EntityTypes<?> L = null;
    public static final EntityTypes<?> ab = null;
    public static final EntityTypes<?> av = null;
    public static final EntityTypes<?> aw = null;
    public static final EntityTypes<?> bD = null;
    public static final EntityTypes<?> bO = null;
    public EnumCreatureType f() {
        return null;
    }
}
