/*
 * Renders an armor stand that exists only as packets, built from a PacketArmorStand wrapper.
 * Spawning sends three packets in order: the spawn packet, a forced full metadata packet and an
 * equipment packet for the head slot. getSpawnPackets and spawnAsMount build the same three and
 * differ only in the element type of the returned collection. Later updates call createDataPacket
 * without force, which sends only dirty state.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.virtual;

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

import org.bukkit.craftbukkit.v1_21_R1.inventory.CraftItemStack;
import org.bukkit.util.EulerAngle;

public class VirtualArmorStand extends VirtualEntity implements PacketArmorStand.PacketArmorStandEntityRenderer {

    public VirtualArmorStand(PacketArmorStand wrapper) {
        super(wrapper);
    }

    @Override
    public PacketArmorStand<VirtualArmorStand> getWrapper() {
        return (PacketArmorStand<VirtualArmorStand>) super.getWrapper();
    }

    @Override
    public Collection<Object> getSpawnPackets(AbstractPlayer pl) {
        PacketPlayOutSpawnEntity packetSpawn = createSpawnPacket();
        PacketPlayOutEntityMetadata packetData = createDataPacket(true);

        List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> equipmentList = Lists.newArrayList();
        // The head slot carries the wrapper's head item.
        equipmentList.add(new com.mojang.datafixers.util.Pair<>(EnumItemSlot.f,
                CraftItemStack.asNMSCopy(getWrapper().getHeadItem().get())));

        PacketPlayOutEntityEquipment packetEquipment = new PacketPlayOutEntityEquipment(getEntityId(), equipmentList);
        return Lists.<Object>newArrayList(packetSpawn, packetData, packetEquipment);
    }

    @Override
    public PacketPlayOutSpawnEntity createSpawnPacket() {
        return createSpawnPacket(EntityTypes.d);
    }

    @Override
    public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
        // Without force, a clean wrapper yields null, so callers must handle a missing packet.
        if (!getWrapper().isDirty() && !force) {
            return null;
        }

        // The dirty flag is cleared before anything is written, so a second unforced call returns
        // null until the wrapper is marked dirty again.
        getWrapper().clearDirty();
        List<DataWatcher.c<?>> buf = Lists.newArrayList();

        // Indexes 0, 1 and 15 are written only on a forced packet; isSmall picks between the two
        // armor stand flag bytes.
        if (force) {
            boolean isSmall = getWrapper().isSmall();
            writeData(buf, 0, DataWatcherRegistry.a, (byte) 32); // Flags
            writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE);
            writeData(buf, 15, DataWatcherRegistry.a, (byte) (isSmall ? 0x17 : 0x10)); // Armor stand flags
        }

        // Rotation is written when it is dirty or the packet is forced, converted from radians to
        // degrees, so an X of π/2 becomes 90f; a null angle writes nothing.
        getWrapper().getRotation().ifDirty(value -> {
            EulerAngle rot = getWrapper().getRotation().get();
            if (rot != null) {
                Vector3f rotation = new Vector3f((float) Math.toDegrees(rot.getX()),
                        (float) Math.toDegrees(rot.getY()), (float) Math.toDegrees(rot.getZ()));
                writeData(buf, 16, DataWatcherRegistry.n, rotation); // Head rotation
            }
        }, force);

        // A dirty wrapper whose rotation is unchanged produces a packet with an empty entry list.
        return new PacketPlayOutEntityMetadata(getEntityId(), buf);
    }

    /**
     * Builds the same three packets as getSpawnPackets, returned typed as outbound game packets.
     */
    public Collection<Packet<PacketListenerPlayOut>> spawnAsMount() {
        PacketPlayOutSpawnEntity packetSpawn = createSpawnPacket();
        PacketPlayOutEntityMetadata packetData = createDataPacket(true);

        List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> equipmentList = Lists.newArrayList();
        equipmentList.add(new com.mojang.datafixers.util.Pair<>(EnumItemSlot.f,
            CraftItemStack.asNMSCopy(getWrapper().getHeadItem().get())));

        PacketPlayOutEntityEquipment packetEquipment = new PacketPlayOutEntityEquipment(getEntityId(), equipmentList);
        return Lists.newArrayList(packetSpawn, packetData, packetEquipment);
    }

}
