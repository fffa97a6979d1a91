// Stand-in of the server's internals (v1_19_R3).
package net.minecraft.tags;

import net.minecraft.world.damagesource.DamageType;

/**
 * Every tag key is null here, unlike Minecraft's.
 */
public class DamageTypeTags {

    public static final TagKey<DamageType> a = null;
    public static final TagKey<DamageType> b = null;
    public static final TagKey<DamageType> d = null;
    public static final TagKey<DamageType> h = null;
    public static final TagKey<DamageType> q = null;
}
