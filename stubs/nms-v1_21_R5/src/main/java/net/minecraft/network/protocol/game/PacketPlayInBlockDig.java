// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.EnumDirection;
import net.minecraft.network.protocol.Packet;

public class PacketPlayInBlockDig implements Packet<PacketListenerPlayIn> {
    public BlockPosition b() {
        return null;
    }

    public EnumDirection e() {
        return null;
    }

    public EnumPlayerDigType f() {
        return null;
    }

    public enum EnumPlayerDigType {
        ;
    }
}
