// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.world.entity.ai.attributes;

public class AttributeSupplier {
    public boolean c(Attribute attribute) {
        return false;
    }
}
