// Stand-in of the server's internals (v26_2).
package net.minecraft.tags;

import net.minecraft.world.damagesource.DamageType;

/**
 * All tag constants are null in this stub, not real tag keys.
 */
public class DamageTypeTags {
    public static final TagKey<DamageType> BYPASSES_ARMOR = null;
    public static final TagKey<DamageType> BYPASSES_COOLDOWN = null;
    public static final TagKey<DamageType> BYPASSES_EFFECTS = null;
    public static final TagKey<DamageType> BYPASSES_ENCHANTMENTS = null;
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = null;
    public static final TagKey<DamageType> BYPASSES_RESISTANCE = null;
    public static final TagKey<DamageType> BYPASSES_SHIELD = null;
    public static final TagKey<DamageType> DAMAGES_HELMET = null;
    public static final TagKey<DamageType> NO_ANGER = null;
    public static final TagKey<DamageType> NO_IMPACT = null;
}
