// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public class PacketPlayOutSetSlot implements Packet<PacketListenerPlayOut> {
    /**
     * All four arguments are dropped here, unlike the server's packet, which keeps them.
     */
    public PacketPlayOutSetSlot(int arg0, int arg1, int arg2, ItemStack arg3) {
    }
    public int b() {
        return 0;
    }
    public int e() {
        return 0;
    }
    public ItemStack f() {
        return null;
    }
    public int g() {
        return 0;
    }
}
