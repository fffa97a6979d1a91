/*
 * Base for entities that exist only as packets. It holds a server entity object that supplies ids
 * and state, and a map from each viewer to whether that viewer has been sent the spawn packets.
 * Subclasses build their entity and call setNMSEntity first, because the cached id, the render
 * distance and every packet builder read that entity. spawn(Collection) registers viewers, and
 * updateRenderedPlayers then spawns or destroys the entity per viewer by horizontal distance.
 * update moves the entity and sends teleports, and the destroy methods remove it from clients.
 */
package io.lumine.mythic.core.volatilecode.v1_19_R1_2.virtual;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketEntity;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.netty.buffer.Unpooled;

import java.util.Collection;
import java.util.Map;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.world.entity.Entity;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class VirtualEntity implements PacketEntity {

	private Entity nmsEntity;
	/**
	 * Cached from the entity in setNMSEntity; it stays 0 until then, and createTeleportPacket
	 * writes it into every teleport.
	 */
	private int entityId;
	/**
	 * Held squared so it can be compared with squared distances without taking a square root.
	 */
	private double renderDistanceSq;

	/**
	 * Each registered viewer maps to true once spawn packets were sent to it. A per-viewer destroy
	 * keeps the viewer as a key, and only destroy() removes viewers. The map is concurrent because
	 * async send tasks iterate its keys while other calls add or replace entries.
	 */
	protected Map<AbstractPlayer, Boolean> players;
	/**
	 * True until the first update, which sends a full metadata packet once and then clears the
	 * flag.
	 */
	protected boolean sendData;

	public VirtualEntity() {
		this.sendData = true;
		// Placeholder until setNMSEntity recomputes it from the server view distance.
		this.renderDistanceSq = 25000;
		this.players = Maps.newConcurrentMap();
	}

	public void setNMSEntity(Entity entity) {
		this.nmsEntity = entity;
		this.entityId = entity.ae();
		// View distance is counted in 16-block chunks, so a view distance of 10 gives 160 blocks,
		// stored as 25600.
		this.renderDistanceSq = Math.pow(Bukkit.getViewDistance() * 16, 2);
	}

	@Override
	public void spawn(Collection<AbstractPlayer> players) {
		// A viewer already in the map is reset to false, so it is spawned again if it is in range.
		for (AbstractPlayer player : players) {
			this.players.put(player, false);
		}
		// Checks every viewer in the map, not only the ones just added.
		updateRenderedPlayers();
	}

	@Override
	public void spawn(AbstractPlayer target) {
		Player player = BukkitAdapter.adapt(target);
		PacketPlayOutSpawnEntity spawnItem = new PacketPlayOutSpawnEntity(getNmsEntity());
		PacketPlayOutEntityMetadata data = new PacketPlayOutEntityMetadata(getNmsEntity().ae(), getNmsEntity().ai(), true);

		Schedulers.ensureAsync(() -> {
			((CraftPlayer) player).getHandle().b.a(spawnItem);
			((CraftPlayer) player).getHandle().b.a(data);
		});
	}

	@Override
	public void update(AbstractLocation location) {
		Entity nmsEntity = getNmsEntity();
		// The entity's pitch is set to 0 here, and the teleport packet also writes pitch 0, so the
		// location's pitch is not used.
		getNmsEntity().a(location.getX(), location.getY(), location.getZ(), location.getYaw(), 0f);

		Schedulers.ensureAsync(() -> {
			PacketPlayOutEntityMetadata packetData = null;
			if (this.sendData) {
				packetData = new PacketPlayOutEntityMetadata(nmsEntity.ae(), nmsEntity.ai(), true);
				this.sendData =false;
			}

			PacketPlayOutEntityTeleport packetTeleport = createTeleportPacket(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());

			// Teleports go to every key in the map, including viewers that are marked as not
			// spawned.
			for (AbstractPlayer player : this.players.keySet()) {
				if(packetData != null)
					((CraftPlayer) player.getBukkitEntity()).getHandle().b.a(packetData);

				((CraftPlayer) player.getBukkitEntity()).getHandle().b.a(packetTeleport);
			}
		});
	}

	@Override
	public void destroy(AbstractPlayer target) {
		Player player = BukkitAdapter.adapt(target);
		// The viewer is kept with false rather than removed, so a later updateRenderedPlayers can
		// spawn it again.
		this.players.put(target, false);

		PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(new int[] { getNmsEntity().ae() });
		Schedulers.ensureAsync(() -> ((CraftPlayer) player).getHandle().b.a(destroyPacket));
	}

	@Override
	public void destroy() {
		PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(new int[] { getNmsEntity().ae() });

		for (AbstractPlayer player : this.players.keySet()) {
			Schedulers.ensureAsync(() -> ((CraftPlayer) player.getBukkitEntity()).getHandle().b.a(destroyPacket));
		}
		// The map is emptied right after the tasks are scheduled; each task uses only the player
		// it captured.
		this.players.clear();
	}

	@Override
	public void updateRenderedPlayers() {
		// A flag changes only when a viewer crosses the threshold; a spawned viewer in range and
		// an unspawned viewer out of range keep their value. With a limit of 25600, a viewer 150
		// blocks away on X gives 22500 and is spawned, and at 170 blocks it gives 28900 and is
		// destroyed. spawn and destroy here dispatch to subclass overrides.
		this.players.replaceAll((player, value) -> {
			// Only the player's X and Z are compared with the entity's df and dl values, so height
			// difference never affects spawning.
			double distanceSq = Math.pow(player.getLocation().getX() - nmsEntity.df(), 2)
					+ Math.pow(player.getLocation().getZ() - nmsEntity.dl(), 2);
			if (value) {
				if (distanceSq > this.renderDistanceSq) {
					destroy(player);
					return false;
				}
			} else if (distanceSq <= this.renderDistanceSq) {
				spawn(player);
				return true;
			}
			return value;
		});
	}

	/**
	 * Writes the packet fields directly: the entity id, three doubles for the position, the yaw
	 * byte, a pitch of 0 and an on-ground flag of false.
	 */
	protected PacketPlayOutEntityTeleport createTeleportPacket(double x, double y, double z, float yaw, float pitch) {
		PacketDataSerializer pos = new PacketDataSerializer(Unpooled.buffer());
		pos.d(this.entityId);
		pos.writeDouble(x); // X
		pos.writeDouble(y); // Y
		pos.writeDouble(z); // Z
		// Yaw is scaled to one byte: 90 degrees gives 63.75, which is cut to 63, and 360 gives
		// 255, which the byte cast stores as -1.
		pos.writeByte((byte) (yaw / 360f * 255f)); // Yaw
		pos.writeByte((byte) 0); // Pitch
		pos.writeBoolean(false); // onGround
		return new PacketPlayOutEntityTeleport(pos);
	}

	public Entity getNmsEntity() {
		return nmsEntity;
	}

	@Override
	public int getEntityId() {
		return this.entityId;
	}

}
