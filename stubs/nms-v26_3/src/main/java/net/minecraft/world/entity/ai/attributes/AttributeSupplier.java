// Stand-in of the server's internals (v26_3).
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class AttributeSupplier {
    public boolean hasAttribute(Holder<Attribute> attribute) { return false; }
}
