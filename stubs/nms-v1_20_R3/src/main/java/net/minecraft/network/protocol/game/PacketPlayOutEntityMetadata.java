// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.syncher.DataWatcher;

public class PacketPlayOutEntityMetadata extends ClientboundSetEntityDataPacket {
    /**
     * Drops the id and items, which the server packet stores.
     */
    public PacketPlayOutEntityMetadata(int id, List<DataWatcher.b<?>> packedItems) {
        super(null);
    }

    public int a() {
        return 0;
    }

    public List<DataWatcher.b<?>> d() {
        return null;
    }
}
