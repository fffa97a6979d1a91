// Stand-in of the server's internals (v26_2).
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Stores no nodes; getters give null, zero or false.
 */
public class Path {
    public Path(List<Node> nodes, BlockPos target, boolean reached) { }
    public Node getNextNode() { return null; }
    public int getNextNodeIndex() { return 0; }
    public void setNextNodeIndex(int index) { }
    public int getNodeCount() { return 0; }
    public void advance() { }
    public boolean sameAs(Path other) { return false; }
    public Vec3 getNextEntityPos(Entity entity) { return null; }
    public Vec3 getEntityPosAtNode(Entity entity, int index) { return null; }
}
