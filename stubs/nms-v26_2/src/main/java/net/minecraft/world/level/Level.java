// Stand-in of the server's internals (v26_2).
package net.minecraft.world.level;

import net.minecraft.world.level.border.WorldBorder;

public abstract class Level implements LevelReader {
    public WorldBorder getWorldBorder() { return null; }
}
