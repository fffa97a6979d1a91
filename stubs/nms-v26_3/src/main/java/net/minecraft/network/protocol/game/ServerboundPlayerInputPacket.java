// Stand-in of the server's internals (v26_3).
package net.minecraft.network.protocol.game;

public class ServerboundPlayerInputPacket {
}
