// Stand-in of the server's internals (v1_20_R2).
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.SynchedEntityData;

/**
 * Neither constructor keeps any data, so id gives 0 and packedItems gives null.
 */
public class ClientboundSetEntityDataPacket implements Packet<ClientGamePacketListener> {

    public ClientboundSetEntityDataPacket(FriendlyByteBuf buf) {
    }

    public ClientboundSetEntityDataPacket(int id, List<SynchedEntityData.DataValue<?>> packedItems) {
    }

    public int id() {
        return 0;
    }

    public List<SynchedEntityData.DataValue<?>> packedItems() {
        return null;
    }
}
