// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class AttributeProvider {
    public boolean c(Holder<AttributeBase> attribute) {
        return false;
    }
}
