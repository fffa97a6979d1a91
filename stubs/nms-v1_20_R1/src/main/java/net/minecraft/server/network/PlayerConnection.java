// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;

public class PlayerConnection {
    public void a(Packet<?> packet) {
    }
}
