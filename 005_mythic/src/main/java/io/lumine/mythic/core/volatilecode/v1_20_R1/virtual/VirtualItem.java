/*
 * Shows a dropped item to tracked players as packets only, while the base class handles visibility
 * and removal. update swaps the stack and position and broadcasts metadata, then a teleport.
 * collect plays the pickup for a single player.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.virtual;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketItem;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutCollect;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.item.EntityItem;

import org.bukkit.craftbukkit.v1_20_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R1.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class VirtualItem extends VirtualEntity implements PacketItem {

    /**
     * Concrete-typed reference to the base class's entity, used for item-specific calls.
     */
    private EntityItem itemEntity;

    public VirtualItem(ItemStack itemStack, AbstractLocation location) {
        itemEntity = createItemEntity(itemStack, location);
        itemEntity.e(true);

        setNMSEntity(itemEntity);
    }

    private EntityItem createItemEntity(ItemStack itemStack, AbstractLocation location) {
        WorldServer nmsWorld = ((CraftWorld) BukkitAdapter.adapt(location.getWorld())).getHandle();

        return new EntityItem(nmsWorld, location.getX(), location.getY(), location.getZ(), CraftItemStack.asNMSCopy(itemStack));
    }

    @Override
    public void collect(AbstractPlayer target) {
        Player player = BukkitAdapter.adapt(target);
        int playerId = ((CraftPlayer) player).getHandle().af();

        // Sent only to the target, with 1 as the third argument. The player stays in players, so
        // the item remains tracked until destroy is called.
        PacketPlayOutCollect spawnItem = new PacketPlayOutCollect(itemEntity.af(), playerId, 1);

        Schedulers.async().run(() -> {
            ((CraftPlayer) player).getHandle().c.a(spawnItem);
        });
    }

    @Override
    public void update(ItemStack itemStack, AbstractLocation location) {
        // The new stack and position are set before the packets are built, so both packets carry
        // them. Every tracked player gets metadata before the teleport.
        itemEntity.a(CraftItemStack.asNMSCopy(itemStack));
        itemEntity.a(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());

        PacketPlayOutEntityMetadata packetData = new PacketPlayOutEntityMetadata(itemEntity.af(), itemEntity.aj().c());
        PacketPlayOutEntityTeleport packetTeleport = new PacketPlayOutEntityTeleport(itemEntity);

        Schedulers.async().run(() -> {
            for (AbstractPlayer player : players.keySet()) {
                ((CraftPlayer) player.getBukkitEntity()).getHandle().c.a(packetData);
                ((CraftPlayer) player.getBukkitEntity()).getHandle().c.a(packetTeleport);
            }
        });
    }
}
