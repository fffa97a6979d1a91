// Stand-in of the server's internals (v26_1).
package net.minecraft.world.level.levelgen.structure;

public class StructurePiece {
    public BoundingBox getBoundingBox() { return null; }
}
