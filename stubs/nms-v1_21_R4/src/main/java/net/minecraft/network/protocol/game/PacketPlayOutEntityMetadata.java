// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.DataWatcher;

/**
 * Ignores arguments: b() gives 0, e() null.
 */
public class PacketPlayOutEntityMetadata implements Packet<PacketListenerPlayOut> {
    public PacketPlayOutEntityMetadata(int id, List<DataWatcher.c<?>> items) {
    }

    public int b() {
        return 0;
    }

    public List<DataWatcher.c<?>> e() {
        return null;
    }
}
