/*
 * Builds a server-side armor stand from a location and display options and uses it only as a
 * source of packets for showing a stand to chosen players. The constructor configures the entity
 * and registers it with the base class, which reads its id and render distance. It also keeps the
 * options so that spawning can resend the head item. Position tracking, despawning and per-player
 * visibility come from VirtualEntity. setHeadPose only raises the base class's flag, so the next
 * update carries the new metadata.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.virtual;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketArmorStand;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;

import java.util.Collection;
import java.util.List;

import net.minecraft.core.Vector3f;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketListenerPlayOut;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.decoration.EntityArmorStand;
import net.minecraft.world.item.ItemStack;

import org.bukkit.craftbukkit.v1_20_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R1.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_20_R1.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.util.EulerAngle;

public class VirtualArmorStand extends VirtualEntity implements PacketArmorStand {

    /**
     * Same object as the base class's entity, kept with its concrete type so that armor-stand
     * calls such as the head pose need no cast.
     */
    private EntityArmorStand armorStandEntity;
    private PacketArmorStandOptions options;

    /**
     * The entity must exist before setNMSEntity, which reads its id from it. Options must be set
     * before any spawn, because both spawn paths read the head item.
     */
    public VirtualArmorStand(AbstractLocation location, PacketArmorStandOptions options) {
        this.armorStandEntity = createArmorStand(location, options);
        setNMSEntity(armorStandEntity);
        this.options = options;
    }

    private EntityArmorStand createArmorStand(AbstractLocation location, PacketArmorStandOptions options) {
        WorldServer nmsWorld = ((CraftWorld) BukkitAdapter.adapt(location.getWorld())).getHandle();
        EntityArmorStand armorStandEntity = new EntityArmorStand(nmsWorld, location.getX(), location.getY(), location.getZ());

        armorStandEntity.a(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        armorStandEntity.a_(location.getYaw());
        armorStandEntity.o(location.getYaw());
        armorStandEntity.n(location.getYaw());

        armorStandEntity.j(true);
        armorStandEntity.e(true);
        armorStandEntity.u(true);

        // With no head item nothing is equipped here, but spawn and spawnAsMount still build an
        // equipment packet from getHeadItem.
        if (options.getHeadItem() != null)
            armorStandEntity.setItemSlot(EnumItemSlot.f, CraftItemStack.asNMSCopy(options.getHeadItem()), true);
        if (options.isSmall())
            armorStandEntity.t(true);
        // The upside-down option is applied only by setting a fixed name string and calling the
        // boolean overload of n; no rotation is changed for it.
        if (options.isUpsideDown()) {
            armorStandEntity.b(CraftChatMessage.fromStringOrNull("Dinnerbone"));
            armorStandEntity.n(false);
        }

        return armorStandEntity;
    }

    @Override
    public void spawn(AbstractPlayer target) {
        Player player = BukkitAdapter.adapt(target);

        // Packets are built on the calling thread from the entity's current state, and ensureAsync
        // only moves their delivery. They are sent as spawn, metadata, equipment, so the entity
        // exists on the client before its data arrives. Unlike the base spawn, position and
        // rotation are not reset first.
        PacketPlayOutSpawnEntity packetSpawn = new PacketPlayOutSpawnEntity(getNmsEntity());
        PacketPlayOutEntityMetadata packetData = new PacketPlayOutEntityMetadata(getNmsEntity().af(), getNmsEntity().aj().c());

        List<Pair<EnumItemSlot, ItemStack>> equipmentList = Lists.newArrayList();
        equipmentList.add(new Pair(EnumItemSlot.f, CraftItemStack.asNMSCopy(options.getHeadItem())));
        PacketPlayOutEntityEquipment packetEquipment = new PacketPlayOutEntityEquipment(armorStandEntity.af(), equipmentList);

        Schedulers.ensureAsync(() -> {
            ((CraftPlayer) player).getHandle().c.a(packetSpawn);
            ((CraftPlayer) player).getHandle().c.a(packetData);
            ((CraftPlayer) player).getHandle().c.a(packetEquipment);
        });
    }

    /**
     * Builds the same three packets as spawn but returns them in send order instead of delivering
     * them, which leaves timing and recipients to the caller.
     */
    public Collection<Packet<PacketListenerPlayOut>> spawnAsMount() {
        PacketPlayOutSpawnEntity packetSpawn = new PacketPlayOutSpawnEntity(getNmsEntity());
        PacketPlayOutEntityMetadata packetData = new PacketPlayOutEntityMetadata(getNmsEntity().af(), getNmsEntity().aj().c());

        List<Pair<EnumItemSlot, ItemStack>> equipmentList = Lists.newArrayList();
        equipmentList.add(new Pair(EnumItemSlot.f, CraftItemStack.asNMSCopy(options.getHeadItem())));
        PacketPlayOutEntityEquipment packetEquipment = new PacketPlayOutEntityEquipment(armorStandEntity.af(), equipmentList);

        List<Packet<PacketListenerPlayOut>> packets = Lists.newArrayList(packetSpawn, packetData, packetEquipment);

        return packets;
    }

    @Override
    public void setHeadPose(EulerAngle rot) {
        // EulerAngle components are radians while the entity takes degrees, so each component is
        // converted: an X of π/2 becomes 90.0f.
        Vector3f rotation = new Vector3f((float) Math.toDegrees(rot.getX()), (float) Math.toDegrees(rot.getY()), (float) Math.toDegrees(rot.getZ()));
        armorStandEntity.a(rotation);

        // Nothing is sent here. The flag makes the next update() include one metadata packet with
        // the new pose.
        this.sendData = true;
    }

}
