// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.level.entity;

import java.util.function.Consumer;

import net.minecraft.world.phys.AxisAlignedBB;

public interface LevelEntityGetter<T> {
    void a(AxisAlignedBB box, Consumer<T> action);
}
