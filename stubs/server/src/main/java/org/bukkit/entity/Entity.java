// Stand-in for the server API (org.bukkit.entity.Entity): anything that lives in a world.
package org.bukkit.entity;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Location;
import org.bukkit.Nameable;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.metadata.Metadatable;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

import io.papermc.paper.entity.TeleportFlag;
import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import net.kyori.adventure.text.Component;

public interface Entity extends CommandSender, Nameable, Metadatable, PersistentDataHolder {

    Location getLocation();

    Location getLocation(Location loc);

    void setVelocity(Vector velocity);

    Vector getVelocity();

    double getHeight();

    double getWidth();

    boolean isOnGround();

    boolean isInWater();

    World getWorld();

    void setRotation(float yaw, float pitch);

    boolean teleport(Location location);

    boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause);

    boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause, TeleportFlag... flags);

    boolean teleport(Location location, TeleportFlag... flags);

    boolean teleport(Entity destination);

    CompletableFuture<Boolean> teleportAsync(Location location);

    CompletableFuture<Boolean> teleportAsync(Location location, PlayerTeleportEvent.TeleportCause cause);

    CompletableFuture<Boolean> teleportAsync(Location location, PlayerTeleportEvent.TeleportCause cause, TeleportFlag... flags);

    BoundingBox getBoundingBox();

    List<Entity> getNearbyEntities(double x, double y, double z);

    int getEntityId();

    int getFireTicks();

    int getMaxFireTicks();

    void setFireTicks(int ticks);

    void remove();

    boolean isDead();

    boolean isValid();

    boolean isPersistent();

    void setPersistent(boolean persistent);

    List<Entity> getPassengers();

    boolean addPassenger(Entity passenger);

    boolean removePassenger(Entity passenger);

    boolean isEmpty();

    boolean eject();

    Entity getVehicle();

    boolean isInsideVehicle();

    boolean leaveVehicle();

    float getFallDistance();

    void setFallDistance(float distance);

    UUID getUniqueId();

    int getTicksLived();

    void setTicksLived(int value);

    EntityType getType();

    boolean isCustomNameVisible();

    void setCustomNameVisible(boolean flag);

    boolean isVisibleByDefault();

    void setVisibleByDefault(boolean visible);

    boolean isGlowing();

    void setGlowing(boolean flag);

    boolean isInvulnerable();

    void setInvulnerable(boolean flag);

    boolean isSilent();

    void setSilent(boolean flag);

    boolean hasGravity();

    void setGravity(boolean gravity);

    Set<String> getScoreboardTags();

    boolean addScoreboardTag(String tag);

    boolean removeScoreboardTag(String tag);

    BlockFace getFacing();

    int getFreezeTicks();

    int getMaxFreezeTicks();

    void setFreezeTicks(int ticks);

    boolean isFrozen();

    EntityScheduler getScheduler();

    Component customName();

    void customName(Component customName);

    Pose getPose();

    SpawnCategory getSpawnCategory();

    CreatureSpawnEvent.SpawnReason getEntitySpawnReason();

    EntityDamageEvent getLastDamageCause();

    void setLastDamageCause(EntityDamageEvent event);
}
