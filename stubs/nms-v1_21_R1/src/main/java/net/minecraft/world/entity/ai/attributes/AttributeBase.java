// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.world.entity.ai.attributes;

public class AttributeBase {
}
