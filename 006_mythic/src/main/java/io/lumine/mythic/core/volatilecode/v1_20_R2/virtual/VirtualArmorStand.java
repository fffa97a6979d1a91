/*
 * Builds the packets that show a client-side armor stand existing only as network packets, reading
 * its state from the PacketArmorStand wrapper. Spawning sends three packets in order: the
 * add-entity packet, a forced entity-data packet and an equipment packet that puts the wrapper's
 * head item in the HEAD slot. Later updates call createDataPacket(false), which yields null unless
 * the wrapper is dirty and otherwise carries only the rotation entry when that property reports a
 * change. Position, movement, removal and passenger packets come from VirtualEntity.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R2.virtual;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketArmorStand;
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

import org.bukkit.craftbukkit.v1_20_R2.inventory.CraftItemStack;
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
        ClientboundAddEntityPacket packetSpawn = createSpawnPacket();
        ClientboundSetEntityDataPacket packetData = createDataPacket(true);

        List<Pair<EquipmentSlot, ItemStack>> equipmentList = Lists.newArrayList();
        // The head item is turned into a server-side copy, so later edits to the Bukkit item do
        // not reach this packet.
        equipmentList.add(new Pair<>(EquipmentSlot.HEAD, CraftItemStack.asNMSCopy(getWrapper().getHeadItem().get())));
        ClientboundSetEquipmentPacket packetEquipment = new ClientboundSetEquipmentPacket(getEntityId(), equipmentList);

        // Spawn comes first because the data and equipment packets refer to the entity id that the
        // client only knows after the add-entity packet.
        return Lists.newArrayList(packetSpawn, packetData, packetEquipment);
    }

    @Override
    public ClientboundAddEntityPacket createSpawnPacket() {
        return createSpawnPacket(EntityType.ARMOR_STAND);
    }

    @Override
    public ClientboundSetEntityDataPacket createDataPacket(boolean force) {
        // Null means there is nothing to send, and callers must skip it. The wrapper-wide dirty
        // flag is cleared before any entry is written, so the next unforced call returns null
        // until the wrapper is marked dirty again.
        if (!getWrapper().isDirty() && !force) return null;
        getWrapper().clearDirty();

        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeVarInt(getEntityId());

        // Indices 0, 1 and 15 get fixed values only on a forced packet such as the spawn one.
        // Index 15 depends on isSmall and is not resent by unforced updates.
        if (force) {
            boolean isSmall = getWrapper().isSmall();
            writeData(buf, 0, EntityDataSerializers.BYTE, (byte) 0x20);
            writeData(buf, 1, EntityDataSerializers.INT, Integer.MAX_VALUE);
            writeData(buf, 15, EntityDataSerializers.BYTE, isSmall ? (byte) 0x17 : (byte) 0x10);
        }

        getWrapper().getRotation().ifDirty(rot -> {
            EulerAngle value = getWrapper().getRotation().get();
            if (value == null) return;
            // EulerAngle holds radians while Rotations takes degrees, so an X angle of Math.PI / 2
            // is sent as 90.0.
            Rotations rotation = new Rotations((float) Math.toDegrees(value.getX()), (float) Math.toDegrees(value.getY()), (float) Math.toDegrees(value.getZ()));
            writeData(buf, 16, EntityDataSerializers.ROTATIONS, rotation);
        }, force);

        // 0xFF ends the entry list that the buffer-reading packet constructor parses.
        buf.writeByte(0xFF);
        return new ClientboundSetEntityDataPacket(buf);
    }

    /**
     * Builds the same three packets as getSpawnPackets, typed as game packets so they can go
     * straight into a ClientboundBundlePacket.
     */
    public Collection<Packet<ClientGamePacketListener>> spawnAsMount() {
        ClientboundAddEntityPacket packetSpawn = createSpawnPacket();
        ClientboundSetEntityDataPacket packetData = createDataPacket(true);

        List<Pair<EquipmentSlot, ItemStack>> equipmentList = Lists.newArrayList();
        equipmentList.add(new Pair<>(EquipmentSlot.HEAD, CraftItemStack.asNMSCopy(getWrapper().getHeadItem().get())));
        ClientboundSetEquipmentPacket packetEquipment = new ClientboundSetEquipmentPacket(getEntityId(), equipmentList);

        return Lists.newArrayList(packetSpawn, packetData, packetEquipment);
    }
}
