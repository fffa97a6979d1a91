/*
 * Renders an armor stand that exists only on clients, driven by a PacketArmorStand wrapper.
 * Spawning sends a spawn packet, a forced entity-data packet and a head-slot equipment packet, in
 * that order. A data packet carries the fixed entries only when forced, plus the pose rotation
 * handed to ifDirty.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.virtual;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketArmorStand;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.netty.buffer.Unpooled;

import java.util.Collection;
import java.util.List;

import net.minecraft.core.Rotations;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.bukkit.craftbukkit.v1_20_R1.inventory.CraftItemStack;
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
    public Collection<Object> getSpawnPackets(AbstractPlayer target) {
        BukkitAdapter.adapt(target);

        // The spawn packet is listed first so the client knows the entity id before the data and
        // equipment packets that refer to it arrive.
        ClientboundAddEntityPacket packetSpawn = createSpawnPacket();
        ClientboundSetEntityDataPacket packetData = createDataPacket(true);

        List<com.mojang.datafixers.util.Pair<EquipmentSlot, ItemStack>> equipmentList = Lists.newArrayList();
        // Only the head slot is sent, with the wrapper's head item converted by asNMSCopy.
        equipmentList.add(new Pair<>(EquipmentSlot.HEAD, CraftItemStack.asNMSCopy(getWrapper().getHeadItem().get())));
        final ClientboundSetEquipmentPacket packetEquipment = new ClientboundSetEquipmentPacket(getEntityId(), equipmentList);


        return Lists.newArrayList(
                packetSpawn,
                packetData,
                packetEquipment
        );
    }

    @Override
    public ClientboundAddEntityPacket createSpawnPacket() {
        return createSpawnPacket(EntityType.ARMOR_STAND);
    }

    @Override
    public ClientboundSetEntityDataPacket createDataPacket(boolean force) {
        // Returns null when the wrapper is clean and no forced write is asked for, so callers must
        // allow for a missing packet.
        if (!getWrapper().isDirty() && !force) {
            return null;
        }
        // The dirty state is reset before any entry is written.
        getWrapper().clearDirty();

        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.d(getEntityId());



        // Fixed entries go out only on a forced write: index 0 gets byte 0x20, index 1 gets
        // Integer.MAX_VALUE, and index 15 gets 23 (16|4|2|1) for a small stand or 16 otherwise.
        if (force) {
            boolean isSmall = getWrapper().isSmall();

            writeData(buf, 0, EntityDataSerializers.BYTE, (byte) 0x20);
            writeData(buf, 1, EntityDataSerializers.INT, Integer.MAX_VALUE);
            writeData(buf, 15, EntityDataSerializers.BYTE, isSmall ? (byte) (16|4|2|1) : (byte) (16));
        }

        // Pose data
        getWrapper().getRotation().ifDirty(value -> {
            final EulerAngle rot = getWrapper().getRotation().get();
            if(rot == null)
                return;

            final Rotations rotation = new Rotations((float) Math.toDegrees(rot.getX()), (float) Math.toDegrees(rot.getY()), (float) Math.toDegrees(rot.getZ()));
            writeData(buf, 16, EntityDataSerializers.ROTATIONS, rotation);
        }, force);


        // The 0xff byte ends the entry list that the packet's buffer constructor reads, so it must
        // be written last.
        buf.writeByte(0xff);

        return new ClientboundSetEntityDataPacket(buf);
    }

    /**
     * Builds the same spawn, forced data and head equipment packets as getSpawnPackets, typed as
     * game packets for direct sending.
     */
    public Collection<Packet<ClientGamePacketListener>> spawnAsMount() {
        ClientboundAddEntityPacket packetSpawn = createSpawnPacket();
        ClientboundSetEntityDataPacket packetData = createDataPacket(true);

        List<com.mojang.datafixers.util.Pair<EquipmentSlot, ItemStack>> equipmentList = Lists.newArrayList();
        equipmentList.add(new Pair<>(EquipmentSlot.HEAD, CraftItemStack.asNMSCopy(getWrapper().getHeadItem().get())));
        final ClientboundSetEquipmentPacket packetEquipment = new ClientboundSetEquipmentPacket(getEntityId(), equipmentList);


        return Lists.newArrayList(
                packetSpawn,
                packetData,
                packetEquipment

        );

    }
}
