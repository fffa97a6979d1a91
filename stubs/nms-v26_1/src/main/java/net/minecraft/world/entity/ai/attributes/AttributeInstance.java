// Stand-in of the server's internals (v26_1).
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class AttributeInstance {
    public Holder<Attribute> getAttribute() { return null; }
    public double getBaseValue() { return 0.0D; }
    /**
     * Always 0 here.
     */
    public double getValue() { return 0.0D; }
}
