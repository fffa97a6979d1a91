/*
 * Base for packet-only entities: a server entity object supplies id, position and metadata, and
 * players see it only through packets built here. A subclass builds the entity and calls
 * setNMSEntity first. spawn(Collection) adds viewers, updateRenderedPlayers spawns or destroys per
 * viewer by horizontal distance, update moves the entity and pushes packets, and addPassenger
 * links entities by mount packets. In the shared players map, true means the entity is currently
 * spawned for that player.
 */
package io.lumine.mythic.core.volatilecode.v1_19_R3.virtual;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketEntity;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.netty.buffer.Unpooled;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport;
import net.minecraft.network.protocol.game.PacketPlayOutMount;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.world.entity.Entity;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_19_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class VirtualEntity implements PacketEntity {
	private Entity nmsEntity;
	private int entityId;

	/**
	 * Squared block distance, replaced in setNMSEntity by (view distance × 16)²; for example, 10
	 * chunks gives 160² = 25600.
	 */
	private double renderDistanceSq = 25000;

	protected Map<AbstractPlayer, Boolean> players;
	protected boolean mounted = false;
	protected boolean sendData = false;

	public VirtualEntity() {
		this.players = Maps.newConcurrentMap();
	}

	/**
	 * Must run before any other method; af() is cached as entityId for the hand-built teleport and
	 * mount packets.
	 */
	public void setNMSEntity(Entity entity) {
		this.nmsEntity = entity;
		this.entityId = entity.af();
		this.renderDistanceSq = Math.pow(Bukkit.getViewDistance()*16, 2);
	}

	@Override
	public void spawn(Collection<AbstractPlayer> players) {
		for(AbstractPlayer player : players) {
			this.players.put(player, false);
		}
		this.updateRenderedPlayers();
	}

	@Override
	public void spawn(AbstractPlayer target) {
		Player player = BukkitAdapter.adapt(target);

		getNmsEntity().a(getNmsEntity().dl(), getNmsEntity().dn(), getNmsEntity().dr(), getNmsEntity().getBukkitYaw(), 0.0f);
		PacketPlayOutSpawnEntity spawnItem = new PacketPlayOutSpawnEntity(this.getNmsEntity());
		PacketPlayOutEntityMetadata data = new PacketPlayOutEntityMetadata(getNmsEntity().af(), getNmsEntity().aj().c());

		Schedulers.ensureAsync(() -> {
			((CraftPlayer) player).getHandle().b.a(spawnItem);
			((CraftPlayer) player).getHandle().b.a(data);
		});
	}

	@Override
	public void update(AbstractLocation location) {
		Entity nmsEntity = getNmsEntity();
		getNmsEntity().a(location.getX(), location.getY(), location.getZ(), location.getYaw(), 0.0f);

		PacketPlayOutEntityTeleport packetTeleport = null;
		PacketPlayOutEntityMetadata packetData = null;

		// Metadata goes out once per sendData request, such as after setHeadPose, and then the
		// flag is cleared; a mounted entity gets no teleport.
		if(sendData) {
			packetData = new PacketPlayOutEntityMetadata(nmsEntity.af(), nmsEntity.aj().c());
			sendData = false;
		}

		if(!mounted) {
			packetTeleport = createTeleportPacket(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
		}

		sendPacket(packetData, packetTeleport);
	}

	@Override
	public void destroy(AbstractPlayer target) {
		Player player = BukkitAdapter.adapt(target);
		players.put(target, false);
		PacketPlayOutEntityDestroy destroyPacket = 
				new PacketPlayOutEntityDestroy(nmsEntity.af());
		Schedulers.ensureAsync(() ->((CraftPlayer)player).getHandle().b.a(destroyPacket));
	}

	@Override
	public void destroy() {
		// Sends on the calling thread, not through Schedulers, then drops every viewer.
		PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(this.getNmsEntity().af());
		for(AbstractPlayer player : players.keySet())
			((CraftPlayer)player.getBukkitEntity()).getHandle().b.a(destroyPacket);
		players.clear();
	}

	protected void sendPacket(Packet<?>... packets) {
		// Null packets are skipped so callers can pass optional ones. Each packet goes to every
		// player in the map when the task runs, shown or not.
		Schedulers.ensureAsync(() -> {
			for(Packet<?> packet : packets) {
				if(packet != null) {
					for (AbstractPlayer player : players.keySet()) {
						((CraftPlayer) player.getBukkitEntity()).getHandle().b.a(packet);
					}
				}
			}
		});
	}

	@Override
	public void updateRenderedPlayers() {
		this.players.replaceAll((player, value) -> {
			// Only X and Z are compared: a player 100 blocks away horizontally gives d = 10000,
			// inside 25600.
			double d = (Math.pow(player.getLocation().getX() - nmsEntity.dl(), 2) +
					Math.pow(player.getLocation().getZ() - nmsEntity.dr(), 2));

			if(value) {
				if(d > renderDistanceSq) {
					this.destroy(player);
					return false;
				}
			}else if(d <= renderDistanceSq) {
				this.spawn(player);
				return true;
			}
			return value;
		});
	}

	@Override
	public void addPassenger(PacketEntity entity) {
		// This entity is the vehicle and the given one its sole passenger; marking it mounted
		// stops its updates from sending teleports.
		PacketPlayOutMount packet = createPassengerPacket(entity.getEntityId());
		entity.setMounted(true);
		sendPacket(packet);
	}

	protected PacketPlayOutEntityTeleport createTeleportPacket(double x, double y, double z, float yaw, float pitch) {
		PacketDataSerializer pos = new PacketDataSerializer(Unpooled.buffer());
		pos.d(entityId);
		pos.writeDouble(x);
		pos.writeDouble(y);
		pos.writeDouble(z);
		// Yaw is scaled from degrees into one byte, so 90 gives (90/360)·255 = 63.75, cast to 63.
		// The following pitch byte is 0 whatever pitch was passed.
		pos.writeByte((byte) ((yaw / 360F) * 255));
		pos.writeByte(0x00);
		pos.writeBoolean(false); // onGround

		return new PacketPlayOutEntityTeleport(pos);
	}

	public PacketPlayOutMount createPassengerPacket(int passengerId) {
		PacketDataSerializer mount = new PacketDataSerializer(Unpooled.buffer());
		mount.d(entityId);
		mount.d(1);
		mount.d(passengerId);
		return new PacketPlayOutMount(mount);
	}

	public PacketPlayOutMount createPassengerPacket(Set<Entity> passengers) {
		PacketDataSerializer mount = new PacketDataSerializer(Unpooled.buffer());
		mount.d(entityId);
		mount.d(passengers.size());
		for(Entity ent : passengers) {
			mount.d(ent.af());
		}
		return new PacketPlayOutMount(mount);
	}

	public Entity getNmsEntity() {
		return nmsEntity;
	}

	@Override
	public int getEntityId() {
		return entityId;
	}

	@Override
	public void setMounted(boolean mounted) {
		this.mounted = mounted;
	}
}
