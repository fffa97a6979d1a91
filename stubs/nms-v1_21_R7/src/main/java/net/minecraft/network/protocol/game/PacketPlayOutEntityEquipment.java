// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.network.protocol.game;

import com.mojang.datafixers.util.Pair;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;

public class PacketPlayOutEntityEquipment implements Packet<PacketListenerPlayOut> {
    /**
     * The id and item list are dropped here; the server's packet keeps them.
     */
    public PacketPlayOutEntityEquipment(int arg0, List<Pair<EnumItemSlot, ItemStack>> arg1) {
    }
}
