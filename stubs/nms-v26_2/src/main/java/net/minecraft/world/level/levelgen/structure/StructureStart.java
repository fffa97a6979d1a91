// Stand-in of the server's internals (v26_2).
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

public class StructureStart {
    public List<StructurePiece> getPieces() { return null; }
}
