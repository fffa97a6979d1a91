// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class AttributeProvider {
    public boolean c(Holder<AttributeBase> arg0) {
        return false;
    }
}
