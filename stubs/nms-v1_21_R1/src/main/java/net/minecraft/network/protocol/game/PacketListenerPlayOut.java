// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface PacketListenerPlayOut extends PacketListener {
}
