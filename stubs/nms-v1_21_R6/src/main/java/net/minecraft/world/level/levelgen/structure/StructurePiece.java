// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.world.level.levelgen.structure;

public class StructurePiece {
    public StructureBoundingBox f() {
        return null;
    }
}
