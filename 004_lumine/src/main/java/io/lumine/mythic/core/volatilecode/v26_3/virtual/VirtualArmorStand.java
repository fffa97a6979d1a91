/*
 * Armor stand shown through packets: getSpawnPackets returns the spawn, entity-data and
 * head-equipment packets together, and createDataPacket serves later updates, returning null when
 * nothing changed.
 */
package io.lumine.mythic.core.volatilecode.v26_3.virtual;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketArmorStand;

import java.util.Collection;
import java.util.List;

import net.minecraft.core.Rotations;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.bukkit.craftbukkit.inventory.CraftItemStack;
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
        // Forced, so the spawn carries every field; it also clears the wrapper's dirty state, so
        // pending changes ride along with the spawn.
        ClientboundSetEntityDataPacket packetData = createDataPacket(true);
        List<Pair<EquipmentSlot, ItemStack>> equipmentList = Lists.newArrayList();
        // Only the head slot is sent, and asNMSCopy copies the item, so later edits to the Bukkit
        // item do not change this packet.
        equipmentList.add(new Pair<>(EquipmentSlot.HEAD, CraftItemStack.asNMSCopy(getWrapper().getHeadItem().get())));
        ClientboundSetEquipmentPacket packetEquipment = new ClientboundSetEquipmentPacket(getEntityId(), equipmentList);
        // The spawn comes first so the client knows the entity id before the data and equipment
        // for it arrive.
        return Lists.newArrayList(packetSpawn, packetData, packetEquipment);
    }

    @Override
    public ClientboundAddEntityPacket createSpawnPacket() {
        return createSpawnPacket(EntityTypes.ARMOR_STAND);
    }

    @Override
    public ClientboundSetEntityDataPacket createDataPacket(boolean force) {
        if (!getWrapper().isDirty() && !force) return null;
        getWrapper().clearDirty();
        List<SynchedEntityData.DataValue<?>> buf = Lists.newArrayList();

        // These three fields go out only on a forced packet, so a change to isSmall reaches
        // clients only with the next forced update.
        if (force) {
            boolean isSmall = getWrapper().isSmall();
            writeData(buf, 0, EntityDataSerializers.BYTE, (byte) 0x20);
            writeData(buf, 1, EntityDataSerializers.INT, Integer.MAX_VALUE);
            writeData(buf, 15, EntityDataSerializers.BYTE, (isSmall ? (byte) 0x17 : (byte) 0x10));
        }

        // Written when the rotation is dirty or force is set; a null angle writes nothing.
        getWrapper().getRotation().ifDirty(value -> {
            EulerAngle rot = getWrapper().getRotation().get();
            if (rot != null) {
                // EulerAngle holds radians and Rotations take degrees, so each axis is converted:
                // π/2 becomes 90.
                Rotations rotation = new Rotations(
                        (float) Math.toDegrees(rot.getX()),
                        (float) Math.toDegrees(rot.getY()),
                        (float) Math.toDegrees(rot.getZ())
                );
                writeData(buf, 16, EntityDataSerializers.ROTATIONS, rotation);
            }
        }, force);

        // The list can be empty when the wrapper was dirty but the rotation was not and force is
        // false.
        return new ClientboundSetEntityDataPacket(getEntityId(), buf);
    }
}
