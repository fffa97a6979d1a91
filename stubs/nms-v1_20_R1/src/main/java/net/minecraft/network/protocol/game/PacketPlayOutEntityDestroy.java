// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.protocol.Packet;

/**
 * Drops the ids, so a() returns null.
 */
public class PacketPlayOutEntityDestroy implements Packet<PacketListenerPlayOut> {
    public PacketPlayOutEntityDestroy(int... entityIds) {
    }

    public List<Integer> a() { return null; }

    @Override
    public void a(PacketDataSerializer buf) {
    }
}
