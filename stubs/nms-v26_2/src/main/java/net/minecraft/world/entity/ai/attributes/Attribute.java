// Stand-in of the server's internals (v26_2).
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    public double getDefaultValue() { return 0.0D; }
}
