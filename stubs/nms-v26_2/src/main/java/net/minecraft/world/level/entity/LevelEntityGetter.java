// Stand-in of the server's internals (v26_2).
package net.minecraft.world.level.entity;

import java.util.function.Consumer;
import net.minecraft.world.phys.AABB;

public interface LevelEntityGetter<T> {
    void get(AABB box, Consumer<T> output);
}
