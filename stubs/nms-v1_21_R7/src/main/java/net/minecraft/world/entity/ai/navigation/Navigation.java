// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.World;

public class Navigation extends NavigationAbstract {
    /**
     * Ignores both; the real one forwards them.
     */
    public Navigation(EntityInsentient arg0, World arg1) {
    }
    public void e(boolean arg0) {
    }
}
