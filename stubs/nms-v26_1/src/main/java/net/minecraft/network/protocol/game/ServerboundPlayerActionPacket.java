// Stand-in of the server's internals (v26_1).
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;

/**
 * Getters return null, and Action has no constants here.
 */
public class ServerboundPlayerActionPacket implements Packet<PacketListener> {
    public BlockPos getPos() { return null; }
    public Direction getDirection() { return null; }
    public Action getAction() { return null; }

    public enum Action {
    }
}
