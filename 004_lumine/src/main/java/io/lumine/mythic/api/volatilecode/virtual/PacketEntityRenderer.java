/*
 * Keeps track of which players see one packet entity and sends them the packets that subclasses
 * build. Viewers come from an audience: either a fixed list, or a supplier that
 * updateRenderedPlayers reads again on each call. That method filters the audience by world and
 * culling distance, removes the entity for players who left the visible set, and spawns it for new
 * ones. spawnFor sends the spawn packets, then one passenger packet per rider. update reads the
 * wrapper's position and dirty flags, sends a teleport or a data packet only when something
 * changed, and then clears the flags.
 */
package io.lumine.mythic.api.volatilecode.virtual;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.bukkit.MythicBukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3d;

/**
 * Renders a packet entity: keeps the players who see it, and sends them the packets that a
 * version module builds. A packet factory that returns null sends nothing, so a renderer without
 * server internals keeps track of its viewers and sends no packets.
 */
public abstract class PacketEntityRenderer<T extends PacketEntity<?>> implements IPacketEntityRenderer {

    /**
     * The packet entity whose position and properties this renderer reads on each update and range
     * check.
     */
    private final T wrapper;
    /**
     * Taken from the server's entity id counter when the renderer is built, so it does not collide
     * with ids of real entities handed out by that counter.
     */
    protected final int entityId;
    protected final UUID uniqueId;
    /**
     * Players who currently have the entity spawned on their client. Only its keys are used:
     * spawnFor adds a player, despawnFor and despawn remove them.
     */
    protected final TrackedPlayerMap viewers = new TrackedPlayerMap();
    /**
     * A concurrent set, because addPassenger and removePassenger are not synchronized while
     * spawnFor iterates it under the lock.
     */
    private final Set<IPacketEntityRenderer> passengers = ConcurrentHashMap.newKeySet();
    /**
     * Where updateRenderedPlayers gets its candidates. It starts empty and is reset to empty by
     * despawn, so a later range check spawns the entity for no one.
     */
    private Supplier<Collection<AbstractPlayer>> audience = Collections::emptyList;
    /**
     * Radius in blocks. inRange compares squared distances, so 64 becomes a limit of 4096.
     */
    private double cullingDistance = 64;
    /**
     * The id of the entity this one rides; 0 when it rides none.
     */
    protected int mount;
    /**
     * Position of the last teleport sent. It is null until the first one, so the first update
     * always sends the position.
     */
    private Vector3d lastSent;

    public PacketEntityRenderer(T wrapper) {
        this.wrapper = wrapper;
        this.entityId = MythicBukkit.inst().getVolatileCodeHandler().getEntityHandler().getNextEntityId();
        this.uniqueId = UUID.randomUUID();
    }

    public T getWrapper() {
        return wrapper;
    }

    @Override
    public int getEntityId() {
        return entityId;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public double getCullingDistance() {
        return cullingDistance;
    }

    @Override
    public void setCullingDistance(double distance) {
        this.cullingDistance = distance;
    }

    @Override
    public synchronized Collection<AbstractPlayer> getRenderedPlayers() {
        // Returns a copy, so the send loops keep working while viewers are added or removed.
        return new ArrayList<>(viewers.keySet());
    }

    // -- Packet factories, built by the version module

    public abstract Collection<Object> getSpawnPackets(AbstractPlayer target);

    public abstract void sendPacket(AbstractPlayer player, @NotNull Object packet);

    protected abstract Object bundlePackets(Object packets);

    protected abstract Object createSpawnPacket();

    /**
     * The entity's data that changed, or all of it when forced; null when there is nothing to send.
     */
    protected abstract Object createDataPacket(boolean force);

    /**
     * The data as this player sees it; the same for every player unless a renderer shows
     * per-player content.
     */
    protected Object createDataPacket(AbstractPlayer player, boolean force) {
        return createDataPacket(force);
    }

    protected abstract Object createRemovePacket();

    protected abstract Object createVelocityPacket(double x, double y, double z);

    protected abstract Object createTeleportPacket(double x, double y, double z, float yaw, float pitch);

    protected abstract Object createRelativePosPacket(double deltaX, double deltaY, double deltaZ);

    protected abstract Object createRelativeRotPacket(float yaw, float pitch);

    protected abstract Object createRelativePosRotPacket(double deltaX, double deltaY, double deltaZ, float yaw, float pitch);

    protected abstract Object createMountPacket(int vehicleId);

    protected abstract Object createPassengerPacket(int passengerId);

    /**
     * A relative move in the protocol's fixed point: 1/4096 of a block.
     */
    protected static short encodePos(double delta) {
        // The result is a short, so it holds deltas of up to about 8 blocks each way. For example,
        // 0.5 becomes 2048 and -1.25 becomes -5120.
        return (short) (delta * 4096);
    }

    /**
     * An angle as the protocol's byte: 256 steps per turn.
     */
    protected static byte encodeRot(float degrees) {
        // Example: 90 degrees gives 64. 270 degrees gives 192, which narrows to the byte -64, the
        // same angle modulo 256.
        return (byte) (degrees * 256.0F / 360.0F);
    }

    private void send(AbstractPlayer player, Object packet) {
        // Skips a missing player and null packets alike, so an unsupported factory step sends
        // nothing.
        if (player != null && packet != null) {
            sendPacket(player, packet);
        }
    }

    /**
     * Sends the packet to every player who sees the entity; null sends nothing.
     */
    public void sendPacket(Object packet) {
        sendAll(packet);
    }

    private void sendAll(Object packet) {
        if (packet == null) {
            return;
        }
        // Iterates a snapshot, not the live map.
        for (AbstractPlayer player : getRenderedPlayers()) {
            sendPacket(player, packet);
        }
    }

    // -- Viewers

    @Override
    public void spawn(AbstractPlayer player) {
        spawn(Collections.singletonList(player));
    }

    @Override
    public synchronized void spawn(Collection<AbstractPlayer> audience) {
        // The list is copied so the caller can change its collection later. This spawns the entity
        // for every listed player without the range check; the next updateRenderedPlayers filters
        // them by range.
        final List<AbstractPlayer> fixed = new ArrayList<>(audience);
        this.audience = () -> fixed;
        for (AbstractPlayer player : fixed) {
            spawnFor(player);
        }
    }

    @Override
    public synchronized void spawn(Supplier<Collection<AbstractPlayer>> audience) {
        this.audience = audience;
        // Unlike the collection overload, this applies the world and distance check right away.
        updateRenderedPlayers();
    }

    @Override
    public synchronized void spawnWithMount(Collection<AbstractPlayer> audience, IPacketEntityRenderer mount) {
        // The mount is spawned first and the rider second, so the passenger packet sent by
        // addPassenger refers to entities the clients already have.
        mount.spawn(audience);
        spawn(audience);
        mount.addPassenger(this);
    }

    private boolean inRange(AbstractPlayer player) {
        AbstractLocation at = getWrapper().getPosition();
        // Offline players, a null player and an entity with no position all count as out of range.
        if (player == null || at == null || !player.isOnline()) {
            return false;
        }
        AbstractLocation pl = player.getLocation();
        // Players in another world, or with no world on either side, are never in range.
        if (pl.getWorld() == null || at.getWorld() == null || !pl.getWorld().equals(at.getWorld())) {
            return false;
        }
        return pl.distanceSquared(at) <= cullingDistance * cullingDistance;
    }

    private void spawnFor(AbstractPlayer player) {
        // Skips players who already see the entity, so repeated range checks do not send duplicate
        // spawns.
        if (viewers.containsKey(player)) {
            return;
        }
        // The player is marked as a viewer before any packets are built, even when the factory
        // returns nothing.
        viewers.put(player, true);
        Collection<Object> packets = getSpawnPackets(player);
        if (packets != null) {
            List<Object> list = new ArrayList<>();
            for (Object packet : packets) {
                if (packet != null) {
                    list.add(packet);
                }
            }
            if (!list.isEmpty()) {
                // When bundling yields null, the packets are sent one by one in their original
                // order.
                Object bundle = bundlePackets(list);
                if (bundle != null) {
                    send(player, bundle);
                } else {
                    list.forEach(p -> send(player, p));
                }
            }
        }
        // Riders are sent after the spawn, so a viewer who joins late still sees who rides this
        // entity.
        for (IPacketEntityRenderer passenger : passengers) {
            send(player, createPassengerPacket(passenger.getEntityId()));
        }
    }

    private void despawnFor(AbstractPlayer player) {
        // A remove packet is sent only when the player really was a viewer.
        if (viewers.remove(player) != null) {
            send(player, createRemovePacket());
        }
    }

    @Override
    public synchronized void updateRenderedPlayers() {
        Collection<AbstractPlayer> candidates = audience.get();
        List<AbstractPlayer> visible = new ArrayList<>();
        if (candidates != null) {
            for (AbstractPlayer player : candidates) {
                if (inRange(player)) {
                    visible.add(player);
                }
            }
        }
        // Players who left are removed first, then new ones are spawned. spawnFor skips players
        // who stay visible.
        for (AbstractPlayer player : getRenderedPlayers()) {
            if (!visible.contains(player)) {
                despawnFor(player);
            }
        }
        for (AbstractPlayer player : visible) {
            spawnFor(player);
        }
    }

    // -- Passengers

    @Override
    public void addPassenger(IPacketEntityRenderer passenger) {
        // Packet renderers go to the typed overload, so they also learn their mount id.
        if (passenger instanceof PacketEntityRenderer<?> renderer) {
            addPassenger(renderer);
            return;
        }
        passengers.add(passenger);
        sendAll(createPassengerPacket(passenger.getEntityId()));
    }

    /**
     * Puts the packet entity on this one; it learns the id of its mount.
     */
    public void addPassenger(PacketEntityRenderer<?> passenger) {
        passengers.add(passenger);
        passenger.setMount(entityId);
        sendAll(createPassengerPacket(passenger.getEntityId()));
    }

    public void setMount(int vehicleId) {
        this.mount = vehicleId;
    }

    @Override
    public void removePassenger(IPacketEntityRenderer passenger) {
        passengers.remove(passenger);
        if (passenger instanceof PacketEntityRenderer<?> renderer) {
            renderer.setMount(0);
        }
        // Sends -1 in place of a rider id rather than the removed passenger's id.
        sendAll(createPassengerPacket(-1));
    }

    @Override
    public void mountEntity(AbstractEntity vehicle) {
        // A null vehicle leaves the mount unchanged and sends nothing.
        if (vehicle == null) {
            return;
        }
        mount = vehicle.getEntityId();
        sendAll(createMountPacket(mount));
    }

    // -- Changes

    /**
     * Sends the entity's position when it moved at least Packet.MinimumPositionDelta and its data
     * when it changed.
     */
    @Override
    public synchronized void update() {
        AbstractLocation position = getWrapper().getPosition();
        if (position != null) {
            Vector3d now = new Vector3d(position.getX(), position.getY(), position.getZ());
            // The configured value is compared with the squared distance. With a value of 0.01, a
            // move of 0.1 block (squared 0.01) is sent and a move of 0.05 is not.
            if (lastSent == null || lastSent.distanceSquared(now) >= MythicBukkit.inst().getConfiguration().getPacketMinimumPositionDelta()) {
                // Moves are sent as absolute teleports, not as relative move packets.
                sendAll(createTeleportPacket(now.x, now.y, now.z, position.getYaw(), position.getPitch()));
                lastSent = now;
            }
        }
        if (getWrapper().isDirty()) {
            // Building a data packet clears the changed flags, so with several viewers each gets
            // the whole data, as that viewer sees it.
            Collection<AbstractPlayer> players = getRenderedPlayers();
            for (AbstractPlayer player : players) {
                // With one viewer, only the changed fields are sent. With none, nothing is sent,
                // but the flags are still cleared below.
                send(player, createDataPacket(player, players.size() > 1));
            }
            getWrapper().clearDirty();
        }
    }

    /**
     * Sends a teleport to the location now.
     */
    public void teleport(AbstractLocation location) {
        // Records the position so the next update does not send the same teleport again.
        lastSent = new Vector3d(location.getX(), location.getY(), location.getZ());
        sendAll(createTeleportPacket(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch()));
    }

    public void setVelocity(double x, double y, double z) {
        sendAll(createVelocityPacket(x, y, z));
    }

    @Override
    public synchronized void despawn() {
        // Builds one remove packet and sends it to every viewer.
        Object remove = createRemovePacket();
        for (AbstractPlayer player : getRenderedPlayers()) {
            send(player, remove);
        }
        viewers.clear();
        audience = Collections::emptyList;
    }
}
