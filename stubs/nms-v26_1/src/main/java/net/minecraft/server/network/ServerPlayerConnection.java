// Stand-in of the server's internals (v26_1).
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;

public interface ServerPlayerConnection {
    void send(Packet<?> packet);
}
