/*
 * Renders a client-side armor stand that exists only as packets. Its spawn set is an add-entity
 * packet, a forced full metadata packet and an equipment packet that puts the wrapper's head item
 * in the HEAD slot. createDataPacket builds the metadata buffer entry by entry through
 * VirtualEntity.writeData. It writes the fixed base entries only when forced and the rotation
 * entry through the rotation's ifDirty check.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3.virtual;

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

import org.bukkit.craftbukkit.v1_20_R3.inventory.CraftItemStack;
import org.bukkit.util.EulerAngle;

public class VirtualArmorStand extends VirtualEntity implements PacketArmorStand.PacketArmorStandEntityRenderer {
    public VirtualArmorStand(PacketArmorStand wrapper) {
        super(wrapper);
    }

    @Override
    public PacketArmorStand<VirtualArmorStand> getWrapper() {
        // Unchecked cast; the constructor takes a PacketArmorStand, so the stored wrapper is taken
        // to be one.
        return (PacketArmorStand<VirtualArmorStand>) super.getWrapper();
    }

    @Override
    public Collection<Object> getSpawnPackets(AbstractPlayer target) {
        ClientboundAddEntityPacket packetSpawn = this.createSpawnPacket();
        // Forced, so the data packet is never null here and carries the base entries.
        ClientboundSetEntityDataPacket packetData = this.createDataPacket(true);

        List<Pair<net.minecraft.world.entity.EquipmentSlot, net.minecraft.world.item.ItemStack>> equipmentList = Lists.newArrayList();
        equipmentList.add(new Pair<>(net.minecraft.world.entity.EquipmentSlot.HEAD,
                CraftItemStack.asNMSCopy(this.getWrapper().getHeadItem().get())));
        ClientboundSetEquipmentPacket packetEquipment = new ClientboundSetEquipmentPacket(this.getEntityId(), equipmentList);

        // Returned in spawn, data, equipment order so the entity exists when its metadata and
        // equipment arrive.
        return Lists.newArrayList(packetSpawn, packetData, packetEquipment);
    }

    @Override
    public ClientboundAddEntityPacket createSpawnPacket() {
        return this.createSpawnPacket(EntityType.ARMOR_STAND);
    }

    @Override
    public ClientboundSetEntityDataPacket createDataPacket(boolean force) {
        // With no changes and no force there is nothing to send, so callers get null and must
        // handle it. Otherwise the wrapper's dirty flag is cleared before building.
        if (!this.getWrapper().isDirty() && !force) return null;
        this.getWrapper().clearDirty();

        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // The buffer starts with the entity id as a VarInt, followed by the metadata entries and
        // the end byte.
        buf.writeVarInt(this.getEntityId());

        // Base entries 0, 1 and 15 are written only on a forced build, so an incremental update
        // never resends them; entry 15 depends on isSmall.
        if (force) {
            boolean isSmall = this.getWrapper().isSmall();
            this.writeData(buf, 0, EntityDataSerializers.BYTE, (byte) 0x20);
            this.writeData(buf, 1, EntityDataSerializers.INT, Integer.MAX_VALUE);
            this.writeData(buf, 15, EntityDataSerializers.BYTE, isSmall ? (byte) 0x17 : 0x10);
        }

        this.getWrapper().getRotation().ifDirty(value -> {
            // Bukkit EulerAngle components are radians while the client rotation takes degrees;
            // for example an x of π/2 becomes 90.0f. A null angle writes no entry.
            EulerAngle rot = this.getWrapper().getRotation().get();
            if (rot != null) {
                Rotations rotation = new Rotations(
                        (float) Math.toDegrees(rot.getX()),
                        (float) Math.toDegrees(rot.getY()),
                        (float) Math.toDegrees(rot.getZ()));
                this.writeData(buf, 16, EntityDataSerializers.ROTATIONS, rotation);
            }
        }, force);

        // 0xFF closes the metadata entry list that the packet's buffer constructor reads.
        buf.writeByte(0xFF);
        return new ClientboundSetEntityDataPacket(buf);
    }

    /**
     * Builds the same spawn, forced data and HEAD-slot equipment packets as getSpawnPackets, typed
     * as client game packets rather than plain objects.
     */
    public Collection<Packet<ClientGamePacketListener>> spawnAsMount() {
        ClientboundAddEntityPacket packetSpawn = this.createSpawnPacket();
        ClientboundSetEntityDataPacket packetData = this.createDataPacket(true);

        List<Pair<net.minecraft.world.entity.EquipmentSlot, net.minecraft.world.item.ItemStack>> equipmentList = Lists.newArrayList();
        equipmentList.add(new Pair<>(net.minecraft.world.entity.EquipmentSlot.HEAD,
                CraftItemStack.asNMSCopy(this.getWrapper().getHeadItem().get())));
        ClientboundSetEquipmentPacket packetEquipment = new ClientboundSetEquipmentPacket(this.getEntityId(), equipmentList);

        return Lists.newArrayList(packetSpawn, packetData, packetEquipment);
    }
}
