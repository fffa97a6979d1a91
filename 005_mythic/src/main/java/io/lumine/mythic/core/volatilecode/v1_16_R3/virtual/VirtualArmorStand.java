/*
 * Builds an armor stand that exists only in packets sent to chosen players. The entity object is
 * configured from the options and handed to the base class, which then handles range tracking,
 * movement and removal. This class replaces the per-player spawn so that the head item is sent as
 * well. It also lets the head pose change between updates.
 */
package io.lumine.mythic.core.volatilecode.v1_16_R3.virtual;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketArmorStand;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;

import java.util.List;

import net.minecraft.server.v1_16_R3.EntityArmorStand;
import net.minecraft.server.v1_16_R3.EnumItemSlot;
import net.minecraft.server.v1_16_R3.ItemStack;
import net.minecraft.server.v1_16_R3.PacketPlayOutEntityEquipment;
import net.minecraft.server.v1_16_R3.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_16_R3.PacketPlayOutSpawnEntity;
import net.minecraft.server.v1_16_R3.Vector3f;
import net.minecraft.server.v1_16_R3.WorldServer;

import org.bukkit.craftbukkit.v1_16_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_16_R3.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_16_R3.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.util.EulerAngle;

public class VirtualArmorStand extends VirtualEntity implements PacketArmorStand {

    /**
     * This is the same object given to setNMSEntity, kept with its concrete type so that
     * armor-stand setters such as setHeadPose can be reached.
     */
    private EntityArmorStand armorStandEntity;
    /**
     * Read again on every spawn to build the head equipment packet.
     */
    private PacketArmorStandOptions options;

    public VirtualArmorStand(AbstractLocation location, PacketArmorStandOptions options) {

        this.armorStandEntity = createArmorStand(location, options);

        this.setNMSEntity(armorStandEntity);

        this.options = options;
    }

    /**
     * The stand is made invisible and gravity-free so that only the head item shows and the stand
     * holds its place. The head slot, small size and upside-down name are set only when the
     * options ask for them; otherwise the entity keeps its defaults.
     */
    private EntityArmorStand createArmorStand(AbstractLocation location, PacketArmorStandOptions options) {
        WorldServer nmsWorld = ((CraftWorld) BukkitAdapter.adapt(location.getWorld())).getHandle();

        EntityArmorStand armorStandEntity = new EntityArmorStand(nmsWorld, location.getX(), location.getY(), location.getZ());

        armorStandEntity.setPositionRotation(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());

        armorStandEntity.setInvisible(true);
        armorStandEntity.setNoGravity(true);

        if (options.getHeadItem() != null) {
            armorStandEntity.setSlot(EnumItemSlot.HEAD, CraftItemStack.asNMSCopy(options.getHeadItem()));
        }

        if (options.isSmall()) {
            armorStandEntity.setSmall(true);
        }

        if (options.isUpsideDown()) {
            // the client renders entities with this name upside down
            armorStandEntity.setCustomName(CraftChatMessage.fromStringOrNull("Dinnerbone"));
            armorStandEntity.setCustomNameVisible(false);
        }

        return armorStandEntity;
    }

    @Override
    public void spawn(AbstractPlayer target) {
        Player player = (Player) BukkitAdapter.adapt(target);
        // Unlike the base spawn, this keeps the stored yaw and pitch. The packets are built here
        // and sent on an async task in the order spawn, metadata, equipment, so the client knows
        // the entity id before it receives data for it.
        PacketPlayOutSpawnEntity packetSpawn = new PacketPlayOutSpawnEntity(this.getNmsEntity());

        List<Pair<EnumItemSlot, ItemStack>> equipmentList = Lists.newArrayList();

        equipmentList.add(new Pair<>(EnumItemSlot.HEAD, CraftItemStack.asNMSCopy(options.getHeadItem())));

        PacketPlayOutEntityEquipment packetEquipment = new PacketPlayOutEntityEquipment(armorStandEntity.getId(), equipmentList);
        PacketPlayOutEntityMetadata packetMetadata = new PacketPlayOutEntityMetadata(armorStandEntity.getId(), armorStandEntity.getDataWatcher(), true);

        Schedulers.async().run(() -> {
            ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packetSpawn);
            ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packetMetadata);
            ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packetEquipment);
        });
    }

    @Override
    public void setHeadPose(EulerAngle rot) {
        // EulerAngle holds radians and the entity takes degrees, so a head X of π/2 becomes 90.
        // Only the server-side object changes; clients see the new pose in the metadata of the
        // next spawn or update.
        Vector3f rotation = new Vector3f((float) Math.toDegrees(rot.getX()), (float) Math.toDegrees(rot.getY()), (float) Math.toDegrees(rot.getZ()));
        armorStandEntity.setHeadPose(rotation);
    }
}
