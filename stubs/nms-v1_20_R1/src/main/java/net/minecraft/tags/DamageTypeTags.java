// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.tags;

import net.minecraft.world.damagesource.DamageType;

public interface DamageTypeTags {
    TagKey<DamageType> a = null;
    TagKey<DamageType> b = null;
    TagKey<DamageType> d = null;
    TagKey<DamageType> h = null;
    TagKey<DamageType> q = null;
}
