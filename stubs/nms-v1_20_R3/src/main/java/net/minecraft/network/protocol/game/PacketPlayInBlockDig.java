// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.EnumDirection;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;

/**
 * Holds nothing in this stub; the server packet carries the dug position, face and action.
 */
public class PacketPlayInBlockDig implements Packet<PacketListener> {
    public BlockPosition a() {
        return null;
    }

    public EnumDirection d() {
        return null;
    }

    public Object e() {
        return null;
    }
}
