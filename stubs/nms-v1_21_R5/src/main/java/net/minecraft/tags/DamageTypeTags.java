// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.tags;

import net.minecraft.world.damagesource.DamageType;

public class DamageTypeTags {
    /**
     * All null here; the server initializes each.
     */
    public static TagKey<DamageType> a;
    public static TagKey<DamageType> b;
    public static TagKey<DamageType> c;
    public static TagKey<DamageType> d;
    public static TagKey<DamageType> e;
    public static TagKey<DamageType> f;
    public static TagKey<DamageType> g;
    public static TagKey<DamageType> h;
    public static TagKey<DamageType> q;
    public static TagKey<DamageType> r;
}
