// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.network.protocol.game;

import java.util.List;

import com.mojang.datafixers.util.Pair;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;

/**
 * Constructor ignores id and slot list here.
 */
public class PacketPlayOutEntityEquipment implements Packet<PacketListenerPlayOut> {
    public PacketPlayOutEntityEquipment(int id, List<Pair<EnumItemSlot, ItemStack>> slots) {
    }
}
