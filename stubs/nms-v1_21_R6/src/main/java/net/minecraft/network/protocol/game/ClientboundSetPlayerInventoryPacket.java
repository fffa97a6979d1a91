// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public class ClientboundSetPlayerInventoryPacket implements Packet<PacketListenerPlayOut> {
    /**
     * Neither the slot nor the item is kept here, unlike the server's packet.
     */
    public ClientboundSetPlayerInventoryPacket(int arg0, ItemStack arg1) {
    }
    public int b() {
        return 0;
    }
    public ItemStack e() {
        return null;
    }
}
