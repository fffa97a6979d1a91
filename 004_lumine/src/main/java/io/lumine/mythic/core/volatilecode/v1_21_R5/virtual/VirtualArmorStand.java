/*
 * Renders a packet-only armor stand: it builds spawn, metadata and equipment packets from the
 * values held by its PacketArmorStand wrapper, and no server-side entity stands behind it.
 * VirtualEntity supplies the shared spawn builder, the send path and the movement and mount
 * packets. This class picks the entity type, adds the head item as equipment and writes the
 * armor-stand metadata entries.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5.virtual;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketArmorStand;

import java.util.Collection;
import java.util.List;

import net.minecraft.core.Vector3f;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketListenerPlayOut;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.network.syncher.DataWatcherRegistry;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;

import org.bukkit.craftbukkit.v1_21_R5.inventory.CraftItemStack;
import org.bukkit.util.EulerAngle;

public class VirtualArmorStand extends VirtualEntity implements PacketArmorStand.PacketArmorStandEntityRenderer {

    public VirtualArmorStand(PacketArmorStand wrapper) {
        super(wrapper);
    }

    @Override
    public PacketArmorStand<VirtualArmorStand> getWrapper() {
        // The cast holds because the only constructor takes a PacketArmorStand and hands it to the
        // superclass.
        return (PacketArmorStand) super.getWrapper();
    }


    /* ################################################## */
    /* ###################  SPAWNING  ################### */
    /* ################################################## */

    @Override
    public Collection<Object> getSpawnPackets(AbstractPlayer target) {
        // The spawn packet goes first so the client knows the entity id before metadata and
        // equipment refer to it. Metadata is forced so a new viewer receives every property,
        // changed or not.
        final PacketPlayOutSpawnEntity packetSpawn = createSpawnPacket();
        final PacketPlayOutEntityMetadata packetData = createDataPacket(true);

        final List<Pair<EnumItemSlot, ItemStack>> equipmentList = Lists.newArrayList();
        // The head item is copied into a native stack with asNMSCopy and paired with slot
        // EnumItemSlot.f. This is the only slot sent.
        equipmentList.add(new Pair<>(EnumItemSlot.f, CraftItemStack.asNMSCopy(getWrapper().getHeadItem().get())));
        final PacketPlayOutEntityEquipment packetEquipment = new PacketPlayOutEntityEquipment(getEntityId(), equipmentList);

        return Lists.newArrayList(packetSpawn, packetData, packetEquipment);
    }

    @Override
    public PacketPlayOutSpawnEntity createSpawnPacket() {
    	// The shared builder fills in the entity id, UUID and the wrapper's current location; only
    	// the type EntityTypes.g is chosen here.
    	return super.createSpawnPacket(EntityTypes.g);
    }


    /* ################################################## */
    /* ##################  ATTRIBUTES  ################## */
    /* ################################################## */

    @Override
    public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
        // Returns null when nothing changed and the call is not forced, so callers must accept
        // null. The dirty flag is cleared before the entries are built, so a change made after
        // this line marks the wrapper dirty again for the next call.
        if (!getWrapper().isDirty() && !force) return null;
        getWrapper().clearDirty();
        final List<DataWatcher.c<?>> buf = Lists.newArrayList();

        // These three entries are written only on forced packets. The index-15 byte comes from
        // isSmall, so toggling isSmall after spawning reaches the client only through another
        // forced packet.
        if (force) {
            boolean isSmall = getWrapper().isSmall();
            writeData(buf, 0, DataWatcherRegistry.a, (byte) (0x20));
            writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE);
            writeData(buf, 15, DataWatcherRegistry.a, (byte) (isSmall ? 0x17 : 0x10));
        }

        getWrapper().getRotation().ifDirty(value -> {
            EulerAngle rot = getWrapper().getRotation().get();
            if (rot != null) {
                // For example, an EulerAngle of (π/2, 0, π) becomes the vector (90.0, 0.0, 180.0).
                Vector3f rotation = new Vector3f((float) Math.toDegrees(rot.getX()), (float) Math.toDegrees(rot.getY()), (float) Math.toDegrees(rot.getZ())); // Converts RADIANS to DEGREES
                writeData(buf, 16, DataWatcherRegistry.n, rotation);
            }
        }, force);

        // On a non-forced call where the wrapper was dirty but the rotation did not change, the
        // list can be empty, and a packet with no entries is still returned.
        return new PacketPlayOutEntityMetadata(getEntityId(), buf);
    }

    /* ################################################## */
    /* #################  PASSENGER MODE  ################ */
    /* ################################################## */

    public Collection<Packet<PacketListenerPlayOut>> spawnAsMount() {
        // Builds the same three packets in the same order as getSpawnPackets, but typed as game
        // packets and without a viewer argument.
        final PacketPlayOutSpawnEntity packetSpawn = createSpawnPacket();
        final PacketPlayOutEntityMetadata packetData = createDataPacket(true);

        final List<Pair<EnumItemSlot, ItemStack>> equipmentList = Lists.newArrayList();
        equipmentList.add(new Pair<>(EnumItemSlot.f, CraftItemStack.asNMSCopy(getWrapper().getHeadItem().get())));
        final PacketPlayOutEntityEquipment packetEquipment = new PacketPlayOutEntityEquipment(getEntityId(), equipmentList);

        return Lists.newArrayList(packetSpawn, packetData, packetEquipment);
    }
}
