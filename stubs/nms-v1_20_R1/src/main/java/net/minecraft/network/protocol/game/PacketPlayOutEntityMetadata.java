// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.DataWatcher;

/**
 * Reads and stores nothing: a() gives 0 and c() gives null.
 */
public class PacketPlayOutEntityMetadata implements Packet<PacketListenerPlayOut> {
    public PacketPlayOutEntityMetadata(PacketDataSerializer buf) {
    }

    public PacketPlayOutEntityMetadata(int id, List<DataWatcher.b<?>> packedItems) {
    }

    public int a() { return 0; }

    public List<DataWatcher.b<?>> c() { return null; }

    @Override
    public void a(PacketDataSerializer buf) {
    }
}
