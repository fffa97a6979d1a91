// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.server.players;

import net.minecraft.server.MinecraftServer;

public class PlayerList {
    public MinecraftServer b() {
        return null;
    }
}
