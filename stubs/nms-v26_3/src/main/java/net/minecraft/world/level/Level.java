// Stand-in of the server's internals (v26_3).
package net.minecraft.world.level;

public abstract class Level implements LevelReader {
}
