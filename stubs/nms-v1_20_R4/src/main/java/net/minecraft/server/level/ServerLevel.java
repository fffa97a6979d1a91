// Stand-in of the server's internals (v1_20_R4).
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

public abstract class ServerLevel extends Level {
}
