/*
 * Renders an armor stand that exists only in packets sent to players, built on VirtualEntity. A
 * spawn sends three packets in order: the spawn packet at the wrapper's location, a forced
 * metadata packet, and an equipment packet that puts the wrapper's head item in slot
 * EnumItemSlot.f. Later metadata packets carry the entries whose checks fire, with the pose
 * rotation converted from radians to degrees. spawnAsMount builds the same three packets but
 * returns them typed as game packets.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.virtual;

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

import org.bukkit.craftbukkit.v1_21_R7.inventory.CraftItemStack;
import org.bukkit.util.EulerAngle;

public class VirtualArmorStand extends VirtualEntity implements PacketArmorStand.PacketArmorStandEntityRenderer {


    public VirtualArmorStand(PacketArmorStand wrapper) {
        super(wrapper);
    }


    @SuppressWarnings("unchecked")
    @Override
    public PacketArmorStand<VirtualArmorStand> getWrapper() {
        // Narrows the inherited wrapper to the armor stand type so the head item, size and
        // rotation accessors can be reached; the cast relies on the constructor having received a
        // PacketArmorStand.
        return (PacketArmorStand<VirtualArmorStand>) super.getWrapper();
    }

    @Override
    public Collection<Object> getSpawnPackets(AbstractPlayer target) {
        // Replaces the base two-packet spawn so that an equipment packet follows the metadata;
        // target is not used.
        PacketPlayOutSpawnEntity packetSpawn = createSpawnPacket();
        PacketPlayOutEntityMetadata packetData = createDataPacket(true);
        List<Pair<EnumItemSlot, ItemStack>> equipmentList = Lists.newArrayList();
        // The head item is read when this method runs and converted with CraftItemStack.asNMSCopy
        // before it is paired with the slot.
        equipmentList.add(new Pair<>(EnumItemSlot.f, CraftItemStack.asNMSCopy(getWrapper().getHeadItem().get())));
        PacketPlayOutEntityEquipment packetEquipment = new PacketPlayOutEntityEquipment(getEntityId(), equipmentList);
        return Lists.newArrayList(
                packetSpawn, packetData, packetEquipment
        );
    }

    @Override
    public PacketPlayOutSpawnEntity createSpawnPacket() {
        return createSpawnPacket(EntityTypes.h);
    }

    @SuppressWarnings("deprecation")
    @Override
    public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
        // An unforced call on a clean wrapper returns null, so callers must check for null;
        // otherwise the wrapper's dirty state is cleared before any entries are gathered.
        if (!getWrapper().isDirty() && !force) return null;
        getWrapper().clearDirty();

        List<DataWatcher.c<?>> buf = Lists.newArrayList();
        // Entity flags, air ticks and the armor stand flag byte are written only on forced builds,
        // so isSmall is read only when a full packet is built.
        if (force) {
            boolean isSmall = getWrapper().isSmall();
            // Base entity data
            writeData(buf, 0, DataWatcherRegistry.a, (byte) (1 << 5)); // Byte : Entity flags
            writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE); // Integer : Ticks Air

            // Armor Stand data
            writeData(buf, 15, DataWatcherRegistry.a, (isSmall ? (byte) (0x10 | 0x04 | 0x02 | 0x01) : (byte) 0x10)); // Byte : Armor stand flags
        }
        // Index 16 is filled only when this check fires. Bukkit's EulerAngle holds radians, so an
        // X of Math.PI / 2 goes out as 90.0. A null angle writes no entry.
        getWrapper().getRotation().ifDirty((value) -> {
            EulerAngle rot = getWrapper().getRotation().get();
            if (rot != null) {
                Vector3f rotation = new Vector3f(
                        (float) Math.toDegrees(rot.getX()),
                        (float) Math.toDegrees(rot.getY()),
                        (float) Math.toDegrees(rot.getZ())
                );
                writeData(buf, 16, DataWatcherRegistry.n, rotation);
            }
        }, force);

        return new PacketPlayOutEntityMetadata(getEntityId(), buf);
    }
    /**
     * Builds the same spawn, metadata and equipment packets as getSpawnPackets, in the same order,
     * without needing a target player.
     */
    public Collection<Packet<PacketListenerPlayOut>> spawnAsMount() {
        PacketPlayOutSpawnEntity packetSpawn = createSpawnPacket();
        PacketPlayOutEntityMetadata packetData = createDataPacket(true);
        List<Pair<EnumItemSlot, ItemStack>> equipmentList = Lists.newArrayList();
        equipmentList.add(new Pair<>(EnumItemSlot.f, CraftItemStack.asNMSCopy(getWrapper().getHeadItem().get())));
        PacketPlayOutEntityEquipment packetEquipment = new PacketPlayOutEntityEquipment(getEntityId(), equipmentList);
        return Lists.newArrayList(
                packetSpawn, packetData, packetEquipment
        );
    }

}
