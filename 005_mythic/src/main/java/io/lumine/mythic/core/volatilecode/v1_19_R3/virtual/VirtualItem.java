/*
 * Shows a dropped item to players by packets alone. The constructor builds a server-side item
 * entity from a copied Bukkit stack and hands it to VirtualEntity through setNMSEntity, and both
 * methods then read that entity to build packets. update writes a new stack and position into the
 * entity, then sends the resulting metadata and teleport packets to every player key in the
 * inherited players map. collect sends one pickup packet to a single player. Packets are built on
 * the calling thread and sent from an async task.
 */
package io.lumine.mythic.core.volatilecode.v1_19_R3.virtual;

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

import org.bukkit.craftbukkit.v1_19_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_19_R3.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class VirtualItem extends VirtualEntity implements PacketItem {
    private EntityItem entityItem;

    public VirtualItem(ItemStack itemStack, AbstractLocation location) {
        this.entityItem = this.createItemEntity(itemStack, location);
        this.entityItem.e(true);
        this.setNMSEntity(this.entityItem);
    }

    private EntityItem createItemEntity(ItemStack item, AbstractLocation location) {
        WorldServer world = ((CraftWorld)BukkitAdapter.adapt(location.getWorld())).getHandle();
        return new EntityItem(world, location.getX(), location.getY(), location.getZ(), CraftItemStack.asNMSCopy(item));
    }

    @Override
    public void collect(AbstractPlayer apl) {
        Player player = (Player)BukkitAdapter.adapt(apl);
        int entityId = ((CraftPlayer)player).getHandle().af();
        // The arguments are the item's id, the collecting player's id and an amount of 1; nothing
        // here removes the item entity or changes the players map.
        PacketPlayOutCollect packet = new PacketPlayOutCollect(this.entityItem.af(), entityId, 1);
        Schedulers.async().run(() -> {
            ((CraftPlayer)player).getHandle().b.a(packet);
        });
    }

    @Override
    public void update(ItemStack itemStack, AbstractLocation location) {
        // Stack and position are written into the entity before the packets are built, so the
        // metadata and teleport packets below carry the new values rather than the old ones.
        this.entityItem.a(CraftItemStack.asNMSCopy(itemStack));
        this.entityItem.a(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        PacketPlayOutEntityMetadata packetData = new PacketPlayOutEntityMetadata(this.entityItem.af(), this.entityItem.aj().c());
        PacketPlayOutEntityTeleport packetTeleport = new PacketPlayOutEntityTeleport(this.entityItem);
        Schedulers.async().run(() -> {
            // The player map is read when the task runs rather than when update is called, so the
            // recipients are whoever is in it at that moment.
            for (AbstractPlayer apl : this.players.keySet()) {
                Player player = BukkitAdapter.adapt(apl);
                ((CraftPlayer)player).getHandle().b.a(packetData);
                ((CraftPlayer)player).getHandle().b.a(packetTeleport);
            }

        });
    }
}
