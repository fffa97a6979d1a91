// Stand-in of the server's internals (v1_21_R3).
package net.minecraft.world.entity.ai.attributes;

public class AttributeModifiable {
}
