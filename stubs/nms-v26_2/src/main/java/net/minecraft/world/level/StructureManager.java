// Stand-in of the server's internals (v26_2).
package net.minecraft.world.level;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    public Map<Structure, ?> getAllStructuresAt(BlockPos pos) { return null; }
    public StructureStart getStructureAt(BlockPos pos, Structure structure) { return null; }
}
