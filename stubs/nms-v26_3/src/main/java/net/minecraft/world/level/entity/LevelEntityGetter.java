// Stand-in of the server's internals (v26_3).
package net.minecraft.world.level.entity;

import java.util.function.Consumer;
import net.minecraft.world.phys.AABB;

public interface LevelEntityGetter<T> {
    Iterable<T> getAll();
    void get(AABB box, Consumer<T> output);
}
