// Stand-in for the server API (org.bukkit.util.BlockVector): a vector that names a block.
package org.bukkit.util;

/**
 * Equality is Vector's epsilon test here, not the server API's whole-number comparison.
 */
public class BlockVector extends Vector {

    public BlockVector() {
        super();
    }

    public BlockVector(Vector vec) {
        super(vec.getX(), vec.getY(), vec.getZ());
    }

    public BlockVector(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockVector(double x, double y, double z) {
        super(x, y, z);
    }

    @Override
    public BlockVector clone() {
        return (BlockVector) super.clone();
    }
}
