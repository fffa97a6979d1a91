// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

public class StructureStart {
    public List<StructurePiece> i() {
        return null;
    }
}
