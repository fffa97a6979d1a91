/*
 * Shows a dropped item that only chosen players see. The item entity is built from a copy of the
 * given stack, kept still without gravity and handed to the base class, which handles spawning,
 * range tracking and removal. This class adds an update that swaps both the item and the position.
 * It also adds a pickup animation toward one player.
 */
package io.lumine.mythic.core.volatilecode.v1_16_R3.virtual;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketItem;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;

import net.minecraft.server.v1_16_R3.EntityItem;
import net.minecraft.server.v1_16_R3.PacketPlayOutCollect;
import net.minecraft.server.v1_16_R3.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_16_R3.PacketPlayOutEntityTeleport;
import net.minecraft.server.v1_16_R3.WorldServer;

import org.bukkit.craftbukkit.v1_16_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_16_R3.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class VirtualItem extends VirtualEntity implements PacketItem {

    private EntityItem itemEntity;


    public VirtualItem(ItemStack itemStack, AbstractLocation location) {

        this.itemEntity = createItemEntity(itemStack, location);
        this.itemEntity.setNoGravity(true);

        this.setNMSEntity(itemEntity);
    }

    private EntityItem createItemEntity(ItemStack itemStack, AbstractLocation location) {
        WorldServer nmsWorld = ((CraftWorld) BukkitAdapter.adapt(location.getWorld())).getHandle();

        return new EntityItem(nmsWorld, location.getX(), location.getY(), location.getZ(), CraftItemStack.asNMSCopy(itemStack));
    }

    @Override
    public void collect(AbstractPlayer target) {
        Player player = (Player) BukkitAdapter.adapt(target);
        // The collect packet needs the player's own entity id as the collector.
        int playerId = ((CraftPlayer) player).getHandle().getId();

        // The last argument is the picked-up count, fixed at 1. Only this player receives the
        // packet, and the player map is left unchanged.
        PacketPlayOutCollect spawnItem = new PacketPlayOutCollect(this.itemEntity.getId(), playerId, 1);

        Schedulers.async().run(() -> ((CraftPlayer) player).getHandle().playerConnection.sendPacket(spawnItem));
    }

    @Override
    public void update(ItemStack itemStack, AbstractLocation location) {
        // The new stack is copied into the entity so that the metadata packet built below carries
        // it. The position is set afterwards so that the teleport packet reads the new place.
        this.itemEntity.setItemStack(CraftItemStack.asNMSCopy(itemStack));

        this.itemEntity.setPositionRotation(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());

        PacketPlayOutEntityMetadata packetData = new PacketPlayOutEntityMetadata(this.itemEntity.getId(), this.itemEntity.getDataWatcher(), true);
        PacketPlayOutEntityTeleport packetTeleport = new PacketPlayOutEntityTeleport(this.itemEntity);

        // Both packets go to every tracked player, whether currently shown or not.
        Schedulers.async().run(() -> {
            for (AbstractPlayer player : this.players.keySet()) {
                ((CraftPlayer) player.getBukkitEntity()).getHandle().playerConnection.sendPacket(packetData);
                ((CraftPlayer) player.getBukkitEntity()).getHandle().playerConnection.sendPacket(packetTeleport);
            }
        });
    }
}
