// Stand-in of the server's internals (v26_2).
package net.minecraft.server.players;

import net.minecraft.server.MinecraftServer;

public class PlayerList {
    public MinecraftServer getServer() { return null; }
}
