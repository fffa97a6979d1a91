package io.lumine.mythic.core.volatilecode.disabled;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.handlers.VolatileEntityHandler;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythic.core.utils.jnbt.CompoundTag;
import io.lumine.mythic.core.utils.jnbt.Tag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Entity handler without server internals: what the Bukkit API can do is done through it; custom
 * NBT is kept in the entity's persistent data container; packet-only effects do nothing.
 */
public class VolatileEntityHandlerDisabled implements VolatileEntityHandler {

    /**
     * Ids for packet-only entities, counted down from the top so they do not meet the server's
     * own ids, which count up.
     */
    private final AtomicInteger nextEntityId = new AtomicInteger(Integer.MAX_VALUE / 2);

    /**
     * The whole compound is read, the key is put (replacing any entry of the same name), and the
     * whole compound is written back.
     */
    @Override
    public AbstractEntity addNBTData(AbstractEntity entity, String key, Tag tag) {
        CompoundTag current = getNBTData(entity);
        return setNBTData(entity, current.createBuilder().put(key, tag).build());
    }

    @Override
    public CompoundTag getNBTData(AbstractEntity entity) {
        return DisabledNBTStore.read(entity.getBukkitEntity().getPersistentDataContainer());
    }

    @Override
    public AbstractEntity setNBTData(AbstractEntity entity, CompoundTag tag) {
        DisabledNBTStore.write(entity.getBukkitEntity().getPersistentDataContainer(), tag);
        return entity;
    }

    /**
     * Velocity is in blocks per tick. The threshold 0.0001 is a speed of 0.01. For example, x = z
     * = 0.005 gives 0.00005, which is not in motion. A Y of -0.0784 gives max(0, 0.0784 - 0.0785)
     * = 0.
     */
    @Override
    public boolean isEntityInMotion(AbstractEntity entity, boolean ignoreY) {
        org.bukkit.util.Vector velocity = entity.getBukkitEntity().getVelocity();
        double x = velocity.getX(), z = velocity.getZ();
        // Standing mobs keep a small downward velocity from gravity, so Y only counts when it is
        // more than that.
        double y = ignoreY ? 0 : Math.max(0, Math.abs(velocity.getY()) - 0.0785);
        return x * x + y * y + z * z > 0.0001;
    }

    /**
     * With isOffset, all five values are added to the current location; otherwise they are
     * absolute. Both stay in the entity's current world. sendOnGroundPacket has no effect here.
     */
    @Override
    public void setLocation(AbstractEntity entity, double x, double y, double z, float yaw, float pitch, boolean isOffset, boolean sendOnGroundPacket) {
        Entity bukkitEntity = entity.getBukkitEntity();
        Location current = bukkitEntity.getLocation();
        Location target = isOffset
                ? new Location(current.getWorld(), current.getX() + x, current.getY() + y, current.getZ() + z, current.getYaw() + yaw, current.getPitch() + pitch)
                : new Location(current.getWorld(), x, y, z, yaw, pitch);
        bukkitEntity.teleport(target);
    }

    @Override
    public void setEntityRotation(AbstractEntity entity, float yaw, float pitch) {
        entity.getBukkitEntity().setRotation(yaw, pitch);
    }

    @Override
    public void setArmorStandNoGravity(AbstractEntity entity) {
        if (entity.getBukkitEntity() instanceof ArmorStand stand) {
            stand.setGravity(false);
        }
    }

    /**
     * Entities that are not living report 0, and the setter leaves them unchanged.
     */
    @Override
    public float getEntityAbsorptionHearts(AbstractEntity entity) {
        if (entity.getBukkitEntity() instanceof LivingEntity living) {
            return (float) living.getAbsorptionAmount();
        }
        return 0;
    }

    @Override
    public void setEntityAbsorptionHearts(AbstractEntity entity, float hearts) {
        if (entity.getBukkitEntity() instanceof LivingEntity living) {
            living.setAbsorptionAmount(hearts);
        }
    }

    /**
     * Without packets the item cannot be shown in the slot alone; the player's real slot is left
     * as it is.
     */
    @Override
    public void sendPlayerFakeInventoryItem(AbstractPlayer player, ItemStack item, int slot) {
    }

    @Override
    public void sendActionBarMessageToPlayer(AbstractPlayer player, String sentence) {
        Text.sendActionBar(player.getBukkitEntity(), sentence);
    }

    /**
     * Without server internals the spawn reason cannot be set, so this does nothing.
     */
    @Override
    public void setEntitySpawnReason(AbstractEntity entity, CreatureSpawnEvent.SpawnReason cause) {
    }

    /**
     * Poses cannot be set through the API here, so this does nothing.
     */
    @Override
    public void setEntityPose(AbstractEntity entity, String pose) {
    }

    /**
     * Passengers sit on top of the vehicle.
     */
    @Override
    public double getPassengerRidingOffset(AbstractEntity entity) {
        return entity.getBukkitEntity().getHeight();
    }

    /**
     * The players in the entity's world within the server's usual tracking range of 64 blocks.
     */
    @Override
    public Collection<AbstractPlayer> getTrackedPlayers(AbstractEntity entity) {
        // A new list on each call. The squared distance is compared with 4096, so no square root
        // is taken. A player entity finds itself at distance 0 and is included.
        List<AbstractPlayer> players = new ArrayList<>();
        Location location = entity.getBukkitEntity().getLocation();
        for (Player player : location.getWorld().getPlayers()) {
            if (player.getLocation().distanceSquared(location) <= 64 * 64) {
                players.add(BukkitAdapter.adapt(player));
            }
        }
        return players;
    }

    /**
     * A lightning effect, which strikes no one.
     */
    @Override
    public void spawnFakeLightning(AbstractLocation loc, double power) {
        Location location = BukkitAdapter.adapt(loc);
        location.getWorld().strikeLightningEffect(location);
    }

    /**
     * Returns the current value and adds one: 1073741823, then 1073741824, and so on. The atomic
     * counter keeps ids distinct across threads.
     */
    @Override
    public int getNextEntityId() {
        return nextEntityId.getAndIncrement();
    }
}
