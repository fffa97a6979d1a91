/*
 * Base class for entities that exist only as packets sent to chosen players. A server entity
 * object supplies the id, position and metadata for spawn, metadata, teleport and destroy packets.
 * Viewers sit in a concurrent map from player to whether the entity is currently spawned for them.
 * spawn(Collection) adds viewers, and updateRenderedPlayers then spawns or destroys the entity per
 * player by horizontal distance. Subclasses must call setNMSEntity before anything else, because
 * every packet reads the stored entity.
 */
package io.lumine.mythic.core.volatilecode.v1_19_R2.virtual;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketEntity;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.netty.buffer.Unpooled;

import java.util.Collection;
import java.util.Map;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.world.entity.Entity;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_19_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class VirtualEntity implements PacketEntity {

	private Entity nmsEntity;
	private int entityId;
	/**
	 * The squared distance in blocks. It starts at 25,000 but is replaced in setNMSEntity.
	 */
	private double renderDistanceSq = 25_000;

	/**
	 * A value of true means the spawn packets have been sent to that player. Players marked false
	 * stay in the map so they can be spawned again later.
	 */
	protected Map<AbstractPlayer, Boolean> players;
	/**
	 * Cleared by the first update, so only that update carries a metadata packet.
	 */
	protected boolean sendData = true;

	public VirtualEntity()
	{
		this.players = Maps.newConcurrentMap();
	}

	public void setNMSEntity(Entity entity)
	{
		this.nmsEntity = entity;
		this.entityId = entity.ah();
		// The server view distance in chunks becomes a squared block radius. For example, a view
		// distance of 10 gives 160 blocks and 25,600.
		this.renderDistanceSq = Math.pow(Bukkit.getViewDistance() * 16, 2.0);
	}

	@Override
	public void spawn(Collection<AbstractPlayer> players)
	{
		// Players who are already tracked are reset to false too, so those in range are sent the
		// spawn packets again.
		for (AbstractPlayer player : players) this.players.put(player, false);

		this.updateRenderedPlayers();
	}

	@Override
	public void spawn(AbstractPlayer target)
	{
		Player player = BukkitAdapter.adapt(target);
		PacketPlayOutSpawnEntity spawnItem = new PacketPlayOutSpawnEntity(getNmsEntity());
		PacketPlayOutEntityMetadata data = new PacketPlayOutEntityMetadata(getNmsEntity().ah(), getNmsEntity().al().c());
		Schedulers.ensureAsync(() -> {
			((CraftPlayer) player).getHandle().b.a((Packet) spawnItem);
			((CraftPlayer) player).getHandle().b.a((Packet) data);
		});
	}

	@Override
	public void update(AbstractLocation location)
	{
		Entity nmsEntity = getNmsEntity();
		// The pitch passed here is 0, whatever the location holds.
		getNmsEntity().a(location.getX(), location.getY(), location.getZ(), location.getYaw(), 0);
		Schedulers.ensureAsync(() -> {
			// Metadata is only sent with the first update
			PacketPlayOutEntityMetadata packetData = null;
			if (sendData)
			{
				packetData = new PacketPlayOutEntityMetadata(nmsEntity.ah(), nmsEntity.al().c());
				sendData = false;
			}
			PacketPlayOutEntityTeleport packetTeleport = createTeleportPacket(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
			// Packets go to every tracked player, including those whose value is false.
			for (AbstractPlayer player : players.keySet())
			{
				if (packetData != null)
				{
					Log.info("data packet");
					((CraftPlayer) player.getBukkitEntity()).getHandle().b.a((Packet) packetData);
				}

				((CraftPlayer) player.getBukkitEntity()).getHandle().b.a((Packet) packetTeleport);
			}
		});
	}

	@Override
	public void destroy(AbstractPlayer target)
	{
		final Player player = BukkitAdapter.adapt(target);
		// The player is marked false rather than removed, so a later updateRenderedPlayers can
		// spawn the entity for them again.
		this.players.put(target, false);
		PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(new int[] {getNmsEntity().ah()});
		Schedulers.ensureAsync(() -> ((CraftPlayer) player).getHandle().b.a((Packet) destroyPacket));
	}

	@Override
	public void destroy()
	{
		PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(new int[] {getNmsEntity().ah()});
		for (AbstractPlayer player : players.keySet())
		{
			Schedulers.ensureAsync(() -> ((CraftPlayer) player.getBukkitEntity()).getHandle().b.a((Packet) destroyPacket));
		}

		// The map is cleared once the sends have been scheduled. Each scheduled task holds its own
		// player reference, so clearing the map does not affect them.
		this.players.clear();
	}

	@Override
	public void updateRenderedPlayers()
	{
		// Spawns or destroys the entity per player based on horizontal distance
		this.players.replaceAll((player, value) -> {
			// Only X and Z count. For example, with a radius of 160, a player 100 blocks east and
			// 130 north gives 10,000 + 16,900 = 26,900 > 25,600, so a spawned entity is destroyed
			// for them.
			double d = Math.pow(player.getLocation().getX() - nmsEntity.dk(), 2.0) + Math.pow(player.getLocation().getZ() - nmsEntity.dq(), 2.0);
			if (value)
			{
				if (d > renderDistanceSq)
				{
					this.destroy(player);
					return false;
				}
				else return value;
			}
			else
			{
				if (d <= renderDistanceSq)
				{
					// This goes through dynamic dispatch, so subclasses that override
					// spawn(AbstractPlayer) send their own packet sets here.
					this.spawn(player);
					return true;
				}
				else return value;
			}
		});
	}

	/**
	 * The teleport packet is written by hand from the stored entity id and the given position
	 * instead of being read from the entity.
	 */
	protected PacketPlayOutEntityTeleport createTeleportPacket(double x, double y, double z, float yaw, float pitch)
	{
		PacketDataSerializer pos = new PacketDataSerializer(Unpooled.buffer());
		pos.d(entityId);
		pos.writeDouble(x);
		pos.writeDouble(y);
		pos.writeDouble(z);
		// The yaw is scaled to a byte. For example, 90° gives 63.75 and becomes 63, while 270°
		// gives 191 and wraps to -65 as a signed byte.
		pos.writeByte((byte) (int) (yaw / 360 * 255));
		// The pitch byte is always 0, whatever pitch argument is passed in.
		pos.writeByte(0);
		pos.writeBoolean(false);
		return new PacketPlayOutEntityTeleport(pos);
	}

	public Entity getNmsEntity()
	{
		return nmsEntity;
	}

	@Override
	public int getEntityId()
	{
		return entityId;
	}
}
