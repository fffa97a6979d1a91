/*
 * Shows a dropped item to players through packets, using an NMS item entity built from a Bukkit
 * ItemStack. Spawning, visibility tracking and destruction come from VirtualEntity. This class
 * adds a pickup animation toward one player and an update that swaps the displayed stack and moves
 * the entity.
 */
package io.lumine.mythic.core.volatilecode.v1_18_R2.virtual;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketItem;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;

import net.minecraft.network.protocol.game.PacketPlayOutCollect;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.item.EntityItem;

import org.bukkit.craftbukkit.v1_18_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_18_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_18_R2.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class VirtualItem extends VirtualEntity implements PacketItem {
    private EntityItem itemEntity;

    public VirtualItem(ItemStack itemStack, AbstractLocation location) {

        // The entity must exist before setNMSEntity, which takes the id from it.
        this.itemEntity = createItemEntity(itemStack, location);
        this.itemEntity.e(true);
        setNMSEntity(itemEntity);
    }

    /**
     * The Bukkit stack is converted with CraftItemStack.asNMSCopy. The entity is placed at the
     * location's exact coordinates, without the half-block offset used for falling blocks.
     */
    private EntityItem createItemEntity(ItemStack itemStack, AbstractLocation location) {
        WorldServer nmsWorld = ((CraftWorld) BukkitAdapter.adapt(location.getWorld())).getHandle();
        return new EntityItem(nmsWorld, location.getX(), location.getY(), location.getZ(), CraftItemStack.asNMSCopy(itemStack));
    }

    /**
     * Sends a collect packet with this item's id, the player's own entity id and a count of 1 to
     * that player only. The map and the server-side entity are left unchanged, so the item stays
     * tracked.
     */
    public void collect(AbstractPlayer target) {
        Player player = BukkitAdapter.adapt(target);
        int playerId = ((CraftPlayer) player).getHandle().ae();
        PacketPlayOutCollect spawnItem = new PacketPlayOutCollect(itemEntity.ae(), playerId, 1);
        Schedulers.async().run(() -> {
            ((CraftPlayer) player).getHandle().b.a(spawnItem);
        });
    }

    /**
     * Replaces the stack and position on the server-side entity before the packets are built, so
     * both packets come from the updated entity. They go to every player in the map, whatever its
     * shown flag.
     */
    public void update(ItemStack itemStack, AbstractLocation location) {
        itemEntity.a(CraftItemStack.asNMSCopy(itemStack));
        itemEntity.a(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch()); // Update the actual entity

        PacketPlayOutEntityMetadata packetData = new PacketPlayOutEntityMetadata(this.itemEntity.ae(), this.itemEntity.ai(), true);
        PacketPlayOutEntityTeleport packetTeleport = new PacketPlayOutEntityTeleport(this.itemEntity);

        Schedulers.async().run(() -> {
            for (AbstractPlayer player : this.players.keySet()) {
                ((CraftPlayer) player.getBukkitEntity()).getHandle().b.a(packetData);
                ((CraftPlayer) player.getBukkitEntity()).getHandle().b.a(packetTeleport);
            }
        });
    }
}
