// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.network.protocol.game;

import com.mojang.datafixers.util.Pair;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class ClientboundSetEquipmentPacket implements Packet<ClientGamePacketListener> {
    /**
     * Discards the id and slot list here.
     */
    public ClientboundSetEquipmentPacket(int id, List<Pair<EquipmentSlot, ItemStack>> slots) {
    }
}
