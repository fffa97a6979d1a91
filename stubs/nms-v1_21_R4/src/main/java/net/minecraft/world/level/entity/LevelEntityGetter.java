// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.world.level.entity;

import java.util.function.Consumer;

import net.minecraft.world.phys.AxisAlignedBB;

public interface LevelEntityGetter<T> {
    Iterable<T> a();

    void a(AxisAlignedBB box, Consumer<T> action);
}
