// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPosition;

public class StructureBoundingBox {
    public boolean b(BlockPosition arg0) {
        return false;
    }
}
