/*
 * Builds the packets that show an armor stand existing only on the client, reading its state from
 * a PacketArmorStand wrapper. Spawning sends three packets in a fixed order: the spawn packet from
 * the inherited helper, a forced full metadata packet, and an equipment packet that carries the
 * wrapper's head item. Later updates come from createDataPacket. It adds the fixed entries only on
 * a forced sync, and the pose rotation only when that has changed.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.virtual;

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

import org.bukkit.craftbukkit.v1_21_R6.inventory.CraftItemStack;
import org.bukkit.util.EulerAngle;

public class VirtualArmorStand extends VirtualEntity implements PacketArmorStand.PacketArmorStandEntityRenderer {

    public VirtualArmorStand(PacketArmorStand wrapper) {
        super(wrapper);
    }

    @Override
    public PacketArmorStand<VirtualArmorStand> getWrapper() {
        // This unchecked cast relies on the constructor, whose parameter type only accepts a
        // PacketArmorStand.
        return (PacketArmorStand<VirtualArmorStand>) super.getWrapper();
    }

    @Override
    public Collection<Object> getSpawnPackets(AbstractPlayer target) {
        PacketPlayOutSpawnEntity packetSpawn = createSpawnPacket();
        PacketPlayOutEntityMetadata packetData = createDataPacket(true);
        List<Pair<EnumItemSlot, ItemStack>> equipmentList = Lists.newArrayList();
        // The Bukkit head item is copied into a server item stack before it is paired with the
        // slot. The list holds only this one pair, so no other equipment is sent.
        equipmentList.add(new Pair<>(EnumItemSlot.f, CraftItemStack.asNMSCopy(getWrapper().getHeadItem().get())));
        PacketPlayOutEntityEquipment packetEquipment = new PacketPlayOutEntityEquipment(getEntityId(), equipmentList);
        return Lists.newArrayList(packetSpawn, packetData, packetEquipment);
    }

    @Override
    public PacketPlayOutSpawnEntity createSpawnPacket() {
        return createSpawnPacket(EntityTypes.h);
    }

    @Override
    public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
        // A null result means nothing changed and no full sync was asked for, so callers must
        // treat null as nothing to send.
        if (!getWrapper().isDirty() && !force) return null;

        getWrapper().clearDirty();

        List<DataWatcher.c<?>> buf = Lists.newArrayList();
        // Only forced syncs, such as the one at spawn, send the base flag entries and the
        // size-dependent byte at index 15. Ordinary updates never resend them.
        if (force) {
            final boolean isSmall = getWrapper().isSmall();
            writeData(buf, 0, DataWatcherRegistry.a, (byte) (0x20)); // Invis 0x20
            writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE);
            // isSmall picks which of the two bytes is written. Both are written under the same
            // index and serializer.
            writeData(buf, 15, DataWatcherRegistry.a, isSmall ? (byte) 0x17 : (byte) 0x10);

        }
        getWrapper().getRotation().ifDirty(value -> {
            EulerAngle rot = getWrapper().getRotation().get();
            if (rot != null) {
                // The Bukkit EulerAngle holds radians, while this entry takes degrees. For
                // example, an X angle of Math.PI / 2 is sent as 90.0. A null rotation adds no
                // entry at all.
                Vector3f rotation = new Vector3f((float) Math.toDegrees(rot.getX()), (float) Math.toDegrees(rot.getY()), (float) Math.toDegrees(rot.getZ()));
                writeData(buf, 16, DataWatcherRegistry.n, rotation);
            }
        }, force);
        return new PacketPlayOutEntityMetadata(getEntityId(), buf);
    }

    /**
     * Builds the same three packets, in the same order, as getSpawnPackets. The only difference is
     * that the result is typed as game packets rather than plain objects.
     */
    public Collection<Packet<PacketListenerPlayOut>> spawnAsMount() {
        PacketPlayOutSpawnEntity packetSpawn = createSpawnPacket();
        PacketPlayOutEntityMetadata packetData = createDataPacket(true);
        List<Pair<EnumItemSlot, ItemStack>> equipmentList = Lists.newArrayList();
        equipmentList.add(new Pair<>(EnumItemSlot.f, CraftItemStack.asNMSCopy(getWrapper().getHeadItem().get())));
        PacketPlayOutEntityEquipment packetEquipment = new PacketPlayOutEntityEquipment(getEntityId(), equipmentList);
        return Lists.newArrayList(packetSpawn, packetData, packetEquipment);

    }
}
