/*
 * Renders a client-side armor stand that exists only as packets, based on the state held by its
 * PacketArmorStand wrapper. Spawning sends a spawn packet, a forced data packet and a
 * head-equipment packet, in that order. createDataPacket writes only the fields marked dirty
 * unless forced, and it clears the wrapper's dirty state. spawnAsMount builds the same three
 * packets, typed so that they can be bundled.
 */
package io.lumine.mythic.core.volatilecode.v1_19_R3.virtual;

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

import org.bukkit.craftbukkit.v1_19_R3.inventory.CraftItemStack;
import org.bukkit.util.EulerAngle;

public class VirtualArmorStand extends VirtualEntity implements PacketArmorStand.PacketArmorStandEntityRenderer {

    public VirtualArmorStand(PacketArmorStand wrapper) {
        super(wrapper);
    }

    @Override
    public PacketArmorStand<VirtualArmorStand> getWrapper() {
        // This is an unchecked cast, so it holds only when the wrapper given to the constructor is
        // a PacketArmorStand.
        return (PacketArmorStand<VirtualArmorStand>) super.getWrapper();
    }

    @Override
    public Collection<Object> getSpawnPackets(AbstractPlayer target) {
        // The result of this call is discarded; every viewer gets the same packets.
        BukkitAdapter.adapt(target);

        ClientboundAddEntityPacket packetSpawn = createSpawnPacket();
        ClientboundSetEntityDataPacket packetData = createDataPacket(true);
        List<Pair<EquipmentSlot, net.minecraft.world.item.ItemStack>> equipmentList = Lists.newArrayList();
        // Only the head slot is sent; the wrapper's head item is converted with asNMSCopy.
        equipmentList.add(new Pair<>(EquipmentSlot.HEAD, CraftItemStack.asNMSCopy(getWrapper().getHeadItem().get())));

        ClientboundSetEquipmentPacket packetEquipment = new ClientboundSetEquipmentPacket(getEntityId(), equipmentList);


        // The spawn packet comes first, so the entity exists on the client before its data and
        // equipment arrive.
        return Lists.newArrayList(packetSpawn, packetData, packetEquipment);
    }

    @Override
    public ClientboundAddEntityPacket createSpawnPacket() {
        return createSpawnPacket(EntityType.ARMOR_STAND);
    }

    @Override
    public ClientboundSetEntityDataPacket createDataPacket(boolean force) {
        // Returns null when nothing is dirty and force is false, so callers must handle null.
        // Because the dirty state is cleared before writing, a second call with no changes in
        // between returns null.
        if (!getWrapper().isDirty() && !force) return null;
        getWrapper().clearDirty();

        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.d(getEntityId());
        // Only a forced packet carries the fixed base entries; an unforced one can carry at most
        // the rotation.
        if (force) {
            boolean isSmall = getWrapper().isSmall();
            writeData(buf, 0, EntityDataSerializers.BYTE, (byte) (0b00100000)); // invisible
            writeData(buf, 1, EntityDataSerializers.INT, Integer.MAX_VALUE); // air
            writeData(buf, 15, EntityDataSerializers.BYTE, isSmall ? (byte) (0b00010111) : (byte) (0b00010000)); // armor stand flags
        }
        // The rotation is written when it is dirty or when force is true. A null rotation writes
        // no entry.
        getWrapper().getRotation().ifDirty(value ->{
            EulerAngle rot = getWrapper().getRotation().get();
            if (rot != null) {
                // Bukkit's EulerAngle holds radians, while the packet takes degrees, so each axis
                // is converted.
                Rotations rotation = new Rotations((float) Math.toDegrees(rot.getX()), (float) Math.toDegrees(rot.getY()), (float) Math.toDegrees(rot.getZ()));
                writeData(buf, 16, EntityDataSerializers.ROTATIONS, rotation);
            }
        }, force);

        // Marks the end of the metadata entries; the packet is read from the buffer up to this
        // marker.
        buf.writeByte(0xFF);
        return new ClientboundSetEntityDataPacket(buf);

    }

    /**
     * Builds the same packets as getSpawnPackets, without a target, as a collection of client game
     * packets that bundlePackets can accept.
     */
    public Collection<Packet<ClientGamePacketListener>> spawnAsMount() {
        ClientboundAddEntityPacket packetSpawn = createSpawnPacket();
        ClientboundSetEntityDataPacket packetData = createDataPacket(true);
        List<Pair<EquipmentSlot, net.minecraft.world.item.ItemStack>> equipmentList = Lists.newArrayList();
        equipmentList.add(new Pair<>(EquipmentSlot.HEAD, CraftItemStack.asNMSCopy(getWrapper().getHeadItem().get())));

        ClientboundSetEquipmentPacket packetEquipment = new ClientboundSetEquipmentPacket(getEntityId(), equipmentList);

        return Lists.newArrayList(packetSpawn, packetData, packetEquipment);
    }

}
