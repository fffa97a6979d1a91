// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.tags;

import net.minecraft.world.damagesource.DamageType;

public class DamageTypeTags {
    /**
     * Every tag is null in this stub.
     */
    public static final TagKey<DamageType> a = null;
    public static final TagKey<DamageType> b = null;
    public static final TagKey<DamageType> c = null;
    public static final TagKey<DamageType> d = null;
    public static final TagKey<DamageType> e = null;
    public static final TagKey<DamageType> f = null;
    public static final TagKey<DamageType> g = null;
    public static final TagKey<DamageType> h = null;
    public static final TagKey<DamageType> q = null;
    public static final TagKey<DamageType> r = null;
}
