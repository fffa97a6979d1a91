// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.world.level;

import java.util.Map;
import net.minecraft.core.BlockPosition;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    public Map<Structure, ?> b(BlockPosition arg0) {
        return null;
    }
    public StructureStart a(BlockPosition arg0, Structure arg1) {
        return null;
    }
}
