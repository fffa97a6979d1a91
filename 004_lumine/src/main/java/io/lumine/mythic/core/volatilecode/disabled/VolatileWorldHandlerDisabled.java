/*
 * Implements the world handler through the plain Bukkit API. Entity lookup and armor stand
 * spawning go through Bukkit, and sounds go to the players of the location's world. Entity and
 * player queries return empty lists, and no virtual packet entity renderers are created. World
 * access registration does nothing, so no state is kept between calls.
 */
package io.lumine.mythic.core.volatilecode.disabled;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.api.volatilecode.handlers.VolatileWorldHandler;
import io.lumine.mythic.api.volatilecode.virtual.PacketArmorStand;
import io.lumine.mythic.api.volatilecode.virtual.PacketFallingBlock;
import io.lumine.mythic.api.volatilecode.virtual.PacketItem;
import io.lumine.mythic.api.volatilecode.virtual.PacketItemDisplay;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplay;
import io.lumine.mythic.bukkit.BukkitAdapter;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class VolatileWorldHandlerDisabled implements VolatileWorldHandler {

	/**
	 * Both access hooks are empty, so register and unregister may be called in any order or not at
	 * all.
	 */
	public void registerWorldAccess(World world) {

	}

	public void unregisterWorldAccess(World world){}

	/**
	 * Looks the UUID up through Bukkit and wraps any match; when no entity matches it returns null
	 * without calling the adapter.
	 */
	public AbstractEntity getEntity(UUID uuid) {
		final Entity spigotentity = Bukkit.getEntity(uuid);
		if (spigotentity != null) {
			return BukkitAdapter.adapt(spigotentity);
		}
		return null;
	}

	@Override
	public void playSoundAtLocation(AbstractLocation location, String sound, float volume, float pitch, double radius) {
		// The adapted location must carry a world, otherwise w is null and the loop throws; each
		// player in that world receives the sound at l.
		Location l = BukkitAdapter.adapt(location);
		World w = l.getWorld();
		for (Player player : w.getPlayers()) {
			player.playSound(l, sound, volume, pitch);
		}
	}


	@Override
	public Collection<AbstractEntity> getEntities(AbstractWorld world) {
		// List.of() is immutable, so callers cannot add to this empty result or to the two below.
		return List.of();
	}

	@Override
	public Collection<AbstractEntity> getLivingEntities(AbstractWorld world) {
		return List.of();
	}

	@Override
	public Collection<AbstractPlayer> getPlayers(AbstractWorld world) {
		return List.of();
	}

	@Override
	public float getDifficultyScale(AbstractLocation location) {
		// Fixed at 1 for every location.
		return 1;
	}

	@Override
	public Entity spawnInvisibleArmorStand(Location location) {
		// Spawns a regular armor stand through the world's generic spawn call, so location must
		// have a non-null world.
		return location.getWorld().spawnEntity(location, EntityType.ARMOR_STAND);
	}

	@Override
	public PacketArmorStand.PacketArmorStandEntityRenderer createVirtualArmorStandRenderer(PacketArmorStand wrapper) {
		// No renderer is built here or in the other virtual factories below; each one returns
		// null.
		return null;
	}

	@Override
	public PacketFallingBlock.PacketFallingBlockEntityRenderer createVirtualBlockRenderer(PacketFallingBlock wrapper) {
		return null;
	}

	@Override
	public PacketItemDisplay.PacketItemDisplayEntityRenderer createVirtualDisplayItemEntityRenderer(PacketItemDisplay wrapper) {
		return null;
	}

	@Override
	public PacketTextDisplay.PacketTextDisplayEntityRenderer createVirtualTextDisplayEntityRenderer(PacketTextDisplay wrapper) {
		return null;
	}

	@Override
	public PacketItem.PacketItemEntityRenderer createVirtualItemRenderer(PacketItem wrapper) {
		return null;
	}
}
