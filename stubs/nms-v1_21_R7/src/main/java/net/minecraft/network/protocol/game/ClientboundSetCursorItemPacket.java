// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public class ClientboundSetCursorItemPacket implements Packet<PacketListenerPlayOut> {
    public ClientboundSetCursorItemPacket(ItemStack arg0) {
    }
    public ItemStack b() {
        return null;
    }
}
