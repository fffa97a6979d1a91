// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.World;

public class NavigationFlying extends NavigationAbstract {
    public NavigationFlying(EntityInsentient mob, World level) {

        super(mob, level);
    }
}
