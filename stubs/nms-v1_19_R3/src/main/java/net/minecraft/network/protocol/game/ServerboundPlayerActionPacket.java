// Stand-in of the server's internals (v1_19_R3).
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;

/**
 * Every getter returns null, and Action has no constants here.
 */
public class ServerboundPlayerActionPacket implements Packet<PacketListener> {

    public BlockPos a() {
        return null;
    }

    public Direction c() {
        return null;
    }

    public Action d() {
        return null;
    }

    public enum Action {
    }
}
