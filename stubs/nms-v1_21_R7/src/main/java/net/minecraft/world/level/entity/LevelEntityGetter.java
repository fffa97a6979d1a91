// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.level.entity;

import java.util.function.Consumer;
import net.minecraft.world.phys.AxisAlignedBB;

public interface LevelEntityGetter<T> {
    default void a(AxisAlignedBB arg0, Consumer<T> arg1) {
    }
}
