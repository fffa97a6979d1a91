// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.world.level.block.state.properties;

public enum BlockPropertyPistonType {
    a;
}
