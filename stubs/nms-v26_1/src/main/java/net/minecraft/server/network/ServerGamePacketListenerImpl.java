// Stand-in of the server's internals (v26_1).
package net.minecraft.server.network;

public class ServerGamePacketListenerImpl extends ServerCommonPacketListenerImpl {
    /**
     * Does nothing here.
     */
    public void resetPosition() { }
}
