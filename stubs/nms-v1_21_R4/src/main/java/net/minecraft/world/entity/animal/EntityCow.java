// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.world.entity.animal;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityInsentient;

/**
 * p() null; j(...) does nothing.
 */
public class EntityCow extends EntityInsentient {
    public Holder<CowVariant> p() {
        return null;
    }

    public void j(Holder<CowVariant> variant) {
    }
}
