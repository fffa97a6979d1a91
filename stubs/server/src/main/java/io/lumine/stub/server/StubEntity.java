// Stand-in for the server API (Entity): an entity of a StubWorld with its location, velocity, flags,
// tags, passengers, persistent data and permissions.
package io.lumine.stub.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Axolotl;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fish;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Pose;
import org.bukkit.entity.SpawnCategory;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

import io.papermc.paper.entity.TeleportFlag;
import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public class StubEntity implements Entity {

    private static final AtomicInteger ENTITY_IDS = new AtomicInteger(1);

    protected final StubServer server;
    private final EntityType type;
    private final UUID uuid;
    private final int entityId = ENTITY_IDS.getAndIncrement();
    private final StubPersistentDataContainer container = new StubPersistentDataContainer();
    private final StubMetadataStore metadata = new StubMetadataStore();
    private final Set<String> tags = new LinkedHashSet<>();
    private final List<Entity> passengers = new ArrayList<>();
    private final Map<String, Boolean> permissions = new HashMap<>();
    private Location location;
    private Vector velocity = new Vector();
    private String customName;
    private boolean customNameVisible;
    private boolean glowing;
    private boolean visibleByDefault = true;
    private boolean invulnerable;
    private boolean silent;
    private boolean gravity = true;
    private boolean persistent = true;
    private boolean op;
    private int fireTicks = -1;
    private int freezeTicks;
    private int ticksLived = 1;
    private float fallDistance;
    private Entity vehicle;
    private CreatureSpawnEvent.SpawnReason spawnReason = CreatureSpawnEvent.SpawnReason.DEFAULT;
    private EntityDamageEvent lastDamageCause;
    protected boolean dead;

    public StubEntity(StubServer server, EntityType type, Location location) {
        this(server, type, location, UUID.randomUUID());
    }

    protected StubEntity(StubServer server, EntityType type, Location location, UUID uuid) {
        this.server = server;
        this.type = type;
        this.location = location.clone();
        this.uuid = uuid;
    }

    // ---- CommandSender / Permissible

    @Override
    public void sendMessage(String message) {
    }

    @Override
    public void sendMessage(String... messages) {
        for (String message : messages) {
            sendMessage(message);
        }
    }

    @Override
    public void sendMessage(UUID sender, String message) {
        sendMessage(message);
    }

    @Override
    public void sendMessage(Component message) {
        sendMessage(LegacyComponentSerializer.legacySection().serialize(message));
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public String getName() {
        if (customName != null) {
            return customName;
        }
        // Without a custom name, the name comes from the enum constant with only the first letter
        // capitalised, so ARMOR_STAND gives "Armor stand". The server gives the entity's
        // translated display name instead.
        String name = type.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    @Override
    public boolean isPermissionSet(String name) {
        return permissions.containsKey(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public boolean hasPermission(String name) {
        Boolean value = permissions.get(name.toLowerCase(Locale.ROOT));
        // A permission that was never set falls back to op status alone. Bukkit's PermissibleBase
        // would use a registered permission's own default instead, and would grant the children of
        // a set parent permission.
        return value != null ? value : isOp();
    }

    /** Grants or denies a permission (the stand-in's way of a permissions plugin). */
    public void setPermission(String name, boolean value) {
        permissions.put(name.toLowerCase(Locale.ROOT), value);
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean value) {
        this.op = value;
    }

    // ---- Nameable / PersistentDataHolder

    @Override
    public String getCustomName() {
        return customName;
    }

    @Override
    public void setCustomName(String name) {
        this.customName = name;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }

    // ---- Metadatable

    @Override
    public void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
        metadata.setMetadata(metadataKey, newMetadataValue);
    }

    @Override
    public List<MetadataValue> getMetadata(String metadataKey) {
        return metadata.getMetadata(metadataKey);
    }

    @Override
    public boolean hasMetadata(String metadataKey) {
        return metadata.hasMetadata(metadataKey);
    }

    @Override
    public void removeMetadata(String metadataKey, Plugin owningPlugin) {
        metadata.removeMetadata(metadataKey, owningPlugin);
    }

    // ---- Entity

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public Location getLocation(Location loc) {
        if (loc != null) {
            loc.setWorld(location.getWorld());
            loc.set(location.getX(), location.getY(), location.getZ());
            loc.setYaw(location.getYaw());
            loc.setPitch(location.getPitch());
        }
        return loc;
    }

    @Override
    public void setVelocity(Vector velocity) {
        velocity.checkFinite();
        this.velocity = velocity.clone();
    }

    @Override
    public Vector getVelocity() {
        return velocity.clone();
    }

    @Override
    public double getHeight() {
        // Each type gets one fixed size here, 1.95 by 0.6 for living kinds and 0.5 by 0.5 for the
        // rest; the server reports each entity type's own dimensions.
        return type.isAlive() ? 1.95 : 0.5;
    }

    @Override
    public double getWidth() {
        return type.isAlive() ? 0.6 : 0.5;
    }

    @Override
    public boolean isOnGround() {
        // Worked out from whether the block 0.01 below the feet is solid. The server instead
        // reports the ground flag from the entity's last movement.
        Location below = location.clone().subtract(0, 0.01, 0);
        return below.getBlock().getType().isSolid();
    }

    @Override
    public boolean isInWater() {
        // Only a plain WATER block at the feet counts, so a waterlogged block does not. The server
        // checks the fluid around the entity.
        return location.getBlock().getType() == Material.WATER;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public void setRotation(float yaw, float pitch) {
        location.setYaw(Location.normalizeYaw(yaw));
        location.setPitch(Location.normalizePitch(pitch));
    }

    @Override
    public boolean teleport(Location destination) {
        return teleport(destination, PlayerTeleportEvent.TeleportCause.PLUGIN);
    }

    /** Moves the entity (to another world too); a player's teleport fires PlayerTeleportEvent first and loads the chunks around him. */
    @Override
    public boolean teleport(Location destination, PlayerTeleportEvent.TeleportCause cause) {
        if (dead || destination == null || destination.getWorld() == null) {
            return false;
        }
        if (this instanceof Player) {
            PlayerTeleportEvent event = new PlayerTeleportEvent((Player) this, getLocation(), destination.clone(), cause);
            Bukkit.getPluginManager().callEvent(event);
            if (event.isCancelled() || event.getTo() == null || event.getTo().getWorld() == null) {
                return false;
            }
            destination = event.getTo();
        }
        // Unlike the server, an entity with passengers is not refused and one in a vehicle is not
        // dismounted first. It is simply moved, and its passengers stay where they were.
        destination.checkFinite();
        World from = getWorld();
        this.location = destination.clone();
        if (from != destination.getWorld()) {
            ((StubWorld) from).removeEntity(this);
            ((StubWorld) destination.getWorld()).addEntity(this);
        }
        if (this instanceof Player) {
            ((StubWorld) destination.getWorld()).loadChunksAround(destination);
        }
        return true;
    }

    @Override
    public boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause, TeleportFlag... flags) {
        // The flags are dropped, so options such as keeping passengers change nothing in this
        // stub.
        return teleport(location, cause);
    }

    @Override
    public boolean teleport(Location location, TeleportFlag... flags) {
        return teleport(location, PlayerTeleportEvent.TeleportCause.PLUGIN, flags);
    }

    @Override
    public boolean teleport(Entity destination) {
        return teleport(destination.getLocation());
    }

    @Override
    public CompletableFuture<Boolean> teleportAsync(Location location) {
        // Completes at once on the calling thread, with no chunk loading ahead of the move as the
        // server does.
        return CompletableFuture.completedFuture(teleport(location));
    }

    @Override
    public CompletableFuture<Boolean> teleportAsync(Location location, PlayerTeleportEvent.TeleportCause cause) {
        return CompletableFuture.completedFuture(teleport(location, cause));
    }

    @Override
    public CompletableFuture<Boolean> teleportAsync(Location location, PlayerTeleportEvent.TeleportCause cause, TeleportFlag... flags) {
        return CompletableFuture.completedFuture(teleport(location, cause, flags));
    }

    @Override
    public BoundingBox getBoundingBox() {
        double half = getWidth() / 2;
        return new BoundingBox(location.getX() - half, location.getY(), location.getZ() - half,
                location.getX() + half, location.getY() + getHeight(), location.getZ() + half);
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> list = new ArrayList<>(getWorld().getNearbyEntities(getLocation(), x, y, z));
        list.remove(this);
        return list;
    }

    @Override
    public int getEntityId() {
        return entityId;
    }

    @Override
    public int getFireTicks() {
        return fireTicks;
    }

    @Override
    public int getMaxFireTicks() {
        return 1;
    }

    @Override
    public void setFireTicks(int ticks) {
        this.fireTicks = ticks;
    }

    @Override
    public void remove() {
        dead = true;
        ((StubWorld) getWorld()).removeEntity(this);
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public boolean isValid() {
        return !dead && ((StubWorld) getWorld()).hasEntity(this);
    }

    @Override
    public boolean isPersistent() {
        return persistent;
    }

    @Override
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    @Override
    public List<Entity> getPassengers() {
        return new ArrayList<>(passengers);
    }

    @Override
    public boolean addPassenger(Entity passenger) {
        if (passenger == this || passengers.contains(passenger)) {
            return false;
        }
        passenger.leaveVehicle();
        passengers.add(passenger);
        if (passenger instanceof StubEntity) {
            ((StubEntity) passenger).vehicle = this;
        }
        return true;
    }

    @Override
    public boolean removePassenger(Entity passenger) {
        if (!passengers.remove(passenger)) {
            return false;
        }
        if (passenger instanceof StubEntity) {
            ((StubEntity) passenger).vehicle = null;
        }
        return true;
    }

    @Override
    public boolean isEmpty() {
        return passengers.isEmpty();
    }

    @Override
    public boolean eject() {
        if (passengers.isEmpty()) {
            return false;
        }
        for (Entity passenger : new ArrayList<>(passengers)) {
            removePassenger(passenger);
        }
        return true;
    }

    @Override
    public Entity getVehicle() {
        return vehicle;
    }

    @Override
    public boolean isInsideVehicle() {
        return vehicle != null;
    }

    @Override
    public boolean leaveVehicle() {
        return vehicle != null && vehicle.removePassenger(this);
    }

    @Override
    public float getFallDistance() {
        return fallDistance;
    }

    @Override
    public void setFallDistance(float distance) {
        this.fallDistance = distance;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public int getTicksLived() {
        return ticksLived;
    }

    @Override
    public void setTicksLived(int value) {
        if (value <= 0) {
            throw new IllegalArgumentException("Age value (" + value + ") must be positive");
        }
        this.ticksLived = value;
    }

    void tick() {
        ticksLived++;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    @Override
    public void setCustomNameVisible(boolean flag) {
        this.customNameVisible = flag;
    }

    @Override
    public boolean isVisibleByDefault() {
        return visibleByDefault;
    }

    @Override
    public void setVisibleByDefault(boolean visible) {
        this.visibleByDefault = visible;
    }

    @Override
    public boolean isGlowing() {
        return glowing;
    }

    @Override
    public void setGlowing(boolean flag) {
        this.glowing = flag;
    }

    @Override
    public boolean isInvulnerable() {
        return invulnerable;
    }

    @Override
    public void setInvulnerable(boolean flag) {
        this.invulnerable = flag;
    }

    @Override
    public boolean isSilent() {
        return silent;
    }

    @Override
    public void setSilent(boolean flag) {
        this.silent = flag;
    }

    @Override
    public boolean hasGravity() {
        return gravity;
    }

    @Override
    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    @Override
    public Set<String> getScoreboardTags() {
        return tags;
    }

    @Override
    public boolean addScoreboardTag(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    @Override
    public boolean removeScoreboardTag(String tag) {
        return tags.remove(tag);
    }

    @Override
    public BlockFace getFacing() {
        switch ((int) Math.floor(location.getYaw() * 4.0F / 360.0F + 0.5D) & 3) {
            case 0: return BlockFace.SOUTH;
            case 1: return BlockFace.WEST;
            case 2: return BlockFace.NORTH;
            default: return BlockFace.EAST;
        }
    }

    @Override
    public int getFreezeTicks() {
        return freezeTicks;
    }

    @Override
    public int getMaxFreezeTicks() {
        return 140;
    }

    @Override
    public void setFreezeTicks(int ticks) {
        if (ticks < 0) {
            throw new IllegalArgumentException("Ticks (" + ticks + ") cannot be less than 0");
        }
        this.freezeTicks = ticks;
    }

    @Override
    public boolean isFrozen() {
        return freezeTicks >= getMaxFreezeTicks();
    }

    @Override
    public EntityScheduler getScheduler() {
        return StubRegionSchedulers.forEntity(server.getScheduler(), this);
    }

    @Override
    public Component customName() {
        return customName == null ? null : LegacyComponentSerializer.legacySection().deserialize(customName);
    }

    @Override
    public void customName(Component customName) {
        // The name is kept as a legacy section-coded string, so hover and click events are lost on
        // the way back out of customName(). The server keeps the component itself.
        this.customName = customName == null ? null : LegacyComponentSerializer.legacySection().serialize(customName);
    }

    @Override
    public Pose getPose() {
        // Only DYING or STANDING are ever reported. The server also reports sneaking, swimming,
        // sleeping and the other poses.
        return dead ? Pose.DYING : Pose.STANDING;
    }

    @Override
    public SpawnCategory getSpawnCategory() {
        // Only four interfaces are checked, and Axolotl comes before Animals because an axolotl is
        // also Animals. Kinds the server files under other categories, such as a bat (AMBIENT),
        // come out as MISC here.
        if (this instanceof Monster) {
            return SpawnCategory.MONSTER;
        }
        if (this instanceof Axolotl) {
            return SpawnCategory.AXOLOTL;
        }
        if (this instanceof Animals) {
            return SpawnCategory.ANIMAL;
        }
        if (this instanceof Fish) {
            return SpawnCategory.WATER_AMBIENT;
        }
        return SpawnCategory.MISC;
    }

    @Override
    public CreatureSpawnEvent.SpawnReason getEntitySpawnReason() {
        return spawnReason;
    }

    /** Records why the entity was spawned (the world sets it when it spawns one). */
    public void setEntitySpawnReason(CreatureSpawnEvent.SpawnReason reason) {
        this.spawnReason = reason;
    }

    @Override
    public EntityDamageEvent getLastDamageCause() {
        return lastDamageCause;
    }

    @Override
    public void setLastDamageCause(EntityDamageEvent event) {
        this.lastDamageCause = event;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Entity && ((Entity) obj).getUniqueId().equals(uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{type=" + type + ",uuid=" + uuid + "}";
    }
}
