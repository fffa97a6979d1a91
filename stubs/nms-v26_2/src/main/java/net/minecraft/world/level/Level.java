// Stand-in of the server's internals (v26_2).
package net.minecraft.world.level;

public abstract class Level implements LevelReader {
}
