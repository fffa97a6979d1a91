// Stand-in of the server's internals (v1_20_R2).
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

/**
 * Reads nothing from the buffer, so getPassengers gives null and getVehicle gives 0.
 */
public class ClientboundSetPassengersPacket implements Packet<ClientGamePacketListener> {

    public ClientboundSetPassengersPacket(FriendlyByteBuf buf) {
    }

    public int[] getPassengers() {
        return null;
    }

    public int getVehicle() {
        return 0;
    }
}
