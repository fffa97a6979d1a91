package io.lumine.mythic.api.volatilecode.virtual;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.api.volatilecode.handlers.VolatileWorldHandler;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.joml.Vector3d;

/**
 * The state every packet entity has: its position (as a property, so a move is noticed), its
 * other properties, and its renderer. The renderer comes from the version module; without one,
 * a renderer that sends nothing is used.
 */
public abstract class BasePacketEntity<R extends IPacketEntityRenderer> implements PacketEntity<R> {

    /**
     * Holds every property made through property(), in creation order. The location is one of
     * them, but isDirty and clearDirty skip it.
     */
    private final List<Property<?>> properties = new ArrayList<>();
    private AbstractWorld world;
    private float yaw;
    private float pitch;
    private final Property<Vector3d> location;
    private AbstractLocation previousLocation;
    private R renderer;
    /**
     * -1 means unset. Only a positive distance ever reaches the renderer.
     */
    private double initialCullingDistance = -1;

    protected BasePacketEntity(AbstractLocation location) {
        this.world = location.getWorld();
        this.yaw = location.getYaw();
        this.pitch = location.getPitch();
        this.location = property(new Vector3d(location.getX(), location.getY(), location.getZ()));
        // Must come after the location property, which getPosition reads. It starts equal to the
        // position, so getPreviousLocation is never null.
        this.previousLocation = getPosition();
    }

    /**
     * Registers a new property of this entity, so isDirty and clearDirty see it.
     */
    protected <T> Property<T> property(T initial) {
        Property<T> property = new Property<>(initial);
        properties.add(property);
        return property;
    }

    /**
     * Asks the version module for this entity's renderer; null when it has none.
     */
    protected abstract R createRenderer(VolatileWorldHandler handler);

    protected abstract R createDisabledRenderer();

    @Override
    public synchronized R getRenderer() {
        // Created on first use and then kept. The method is synchronized so two threads cannot
        // each create one.
        if (renderer == null) {
            R created = null;
            // Any Throwable from the version module, including an Error, falls back to the
            // disabled renderer instead of reaching the caller.
            try {
                created = createRenderer(MythicBukkit.inst().getVolatileCodeHandler().getWorldHandler());
            } catch (Throwable ignored) {
            }
            renderer = created != null ? created : createDisabledRenderer();
            // Applied only when the renderer is created. A later setInitialCullingDistance does
            // not reach an existing renderer.
            if (initialCullingDistance > 0) {
                renderer.setCullingDistance(initialCullingDistance);
            }
        }
        return renderer;
    }

    /**
     * The culling distance the renderer gets when it is created.
     */
    protected void setInitialCullingDistance(double distance) {
        this.initialCullingDistance = distance;
    }

    public int getEntityId() {
        return getRenderer().getEntityId();
    }

    public AbstractWorld getWorld() {
        return world;
    }

    /**
     * The position as a property; version modules read it as a vector.
     */
    @Override
    public Property<Vector3d> getLocation() {
        return location;
    }

    /**
     * Where the entity stood before its last move.
     */
    public AbstractLocation getPreviousLocation() {
        return previousLocation;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    @Override
    public AbstractLocation getPosition() {
        Vector3d v = location.get();
        return new AbstractLocation(world, v.x, v.y, v.z, yaw, pitch);
    }

    @Override
    public void setPosition(AbstractLocation location) {
        // Saved before any field changes, so it keeps the old world, rotation and position.
        this.previousLocation = getPosition();
        // A location without a world keeps the current one.
        if (location.getWorld() != null) {
            this.world = location.getWorld();
        }
        this.yaw = location.getYaw();
        this.pitch = location.getPitch();
        this.location.set(new Vector3d(location.getX(), location.getY(), location.getZ()));
    }

    public void setPosition(AbstractVector vector) {
        setPosition(new AbstractLocation(world, vector.getX(), vector.getY(), vector.getZ(), yaw, pitch));
    }

    @Override
    public void teleport(AbstractLocation location) {
        setPosition(location);
        update();
    }

    public void teleport(Location location) {
        teleport(BukkitAdapter.adapt(location));
    }

    /**
     * Turns the entity to the yaw and pitch in degrees; sent with the next update().
     */
    public void setRotation(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
        // Yaw and pitch are plain fields, so the location property is marked dirty to carry the
        // turn.
        this.location.setDirty(true);
    }

    /**
     * Shows the entity to the players.
     */
    public void spawn(Collection<AbstractPlayer> audience) {
        getRenderer().spawn(audience);
    }

    /**
     * Moves the entity to the location and sends the move.
     */
    public void update(AbstractLocation location) {
        teleport(location);
    }

    @Override
    public void update() {
        getRenderer().update();
        // Only the location is cleared here. The other properties stay dirty until clearDirty,
        // which in turn skips the location.
        this.location.setDirty(false);
    }

    @Override
    public void destroy() {
        getRenderer().despawn();
    }

    @Override
    public boolean isDirty() {
        for (Property<?> property : properties) {
            // The position is tracked on its own, so a move alone never makes the entity dirty.
            if (property != location && property.isDirty()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void clearDirty() {
        for (Property<?> property : properties) {
            if (property != location) {
                property.setDirty(false);
            }
        }
    }
}
