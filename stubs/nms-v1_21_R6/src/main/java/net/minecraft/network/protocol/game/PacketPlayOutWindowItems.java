// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.network.protocol.game;

import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public class PacketPlayOutWindowItems implements Packet<PacketListenerPlayOut> {
    /**
     * All arguments are dropped here, unlike the server's packet, which keeps them.
     */
    public PacketPlayOutWindowItems(int arg0, int arg1, List<ItemStack> arg2, ItemStack arg3) {
    }
    public int b() {
        return 0;
    }
    public int e() {
        return 0;
    }
    public List<ItemStack> f() {
        return null;
    }
    public ItemStack g() {
        return null;
    }
}
