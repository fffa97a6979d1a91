// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.world.level.block.piston;

import java.util.List;
import net.minecraft.core.BlockPosition;
import net.minecraft.core.EnumDirection;
import net.minecraft.world.level.World;

public class PistonExtendsChecker {
    public PistonExtendsChecker(World arg0, BlockPosition arg1, EnumDirection arg2, boolean arg3) {
    }
    public boolean a() {
        return false;
    }
    public List<BlockPosition> c() {
        return null;
    }
    public List<BlockPosition> d() {
        return null;
    }
}
