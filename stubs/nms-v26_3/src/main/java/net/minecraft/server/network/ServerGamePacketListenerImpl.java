// Stand-in of the server's internals (v26_3).
package net.minecraft.server.network;

public class ServerGamePacketListenerImpl extends ServerCommonPacketListenerImpl {
}
