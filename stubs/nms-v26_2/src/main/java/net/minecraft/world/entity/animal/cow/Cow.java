// Stand-in of the server's internals (v26_2).
package net.minecraft.world.entity.animal.cow;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;

/**
 * getVariant null; setVariant does nothing.
 */
public abstract class Cow extends LivingEntity {
    public Holder<CowVariant> getVariant() { return null; }
    public void setVariant(Holder<CowVariant> variant) { }
}
