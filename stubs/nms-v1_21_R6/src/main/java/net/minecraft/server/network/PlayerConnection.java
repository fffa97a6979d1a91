// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.server.network;

public class PlayerConnection extends ServerCommonPacketListenerImpl {
}
