// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.EnumDirection;
import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.protocol.Packet;

/**
 * Getters give null, and EnumPlayerDigType has no constants.
 */
public class PacketPlayInBlockDig implements Packet<PacketListenerPlayIn> {
    public BlockPosition a() { return null; }

    public EnumDirection c() { return null; }

    public EnumPlayerDigType d() { return null; }

    @Override
    public void a(PacketDataSerializer buf) {
    }

    public enum EnumPlayerDigType {
    }
}
