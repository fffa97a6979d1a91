/*
 * Defines version-specific entity, player and packet operations behind one interface. The abstract
 * methods must be supplied by every implementation, while most defaults are empty or return fixed
 * fallbacks (false, null, zero, a zero vector, or true for projectile hits), so an implementation
 * overrides only what its platform supports. The location overloads all funnel into the
 * eight-argument setLocation. The two-argument riding offset is derived from the one-argument
 * form.
 */
package io.lumine.mythic.api.volatilecode.handlers;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.skills.damage.DamageMetadata;
import io.lumine.mythic.bukkit.adapters.attributes.BukkitAttributable;
import io.lumine.mythic.core.glow.GlowColor;
import io.lumine.mythic.core.utils.jnbt.CompoundTag;
import io.lumine.mythic.core.utils.jnbt.Tag;

import java.util.Collection;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public interface VolatileEntityHandler {

    /**
     * Returns false by default, matching getDefaultAttributes, which returns null when not
     * overridden; the two are meant to be overridden together.
     */
    default boolean hasDefaultAttributes(EntityType entityType) {
        return false;
    }

    default BukkitAttributable getDefaultAttributes(EntityType entityType) {
        return null;
    }

    AbstractEntity addNBTData(AbstractEntity entity, String key, Tag tag);

    CompoundTag getNBTData(AbstractEntity entity);

    AbstractEntity setNBTData(AbstractEntity entity, CompoundTag compound);

    boolean isEntityInMotion(AbstractEntity entity, boolean onGround);

    /**
     * Reports a zero vector by default, so callers see the entity as motionless unless an
     * implementation reads real motion.
     */
    default AbstractVector getEntityMotion(AbstractEntity entity) {
        return new AbstractVector(0, 0, 0);
    }

    /**
     * Unpacks coordinates, yaw and pitch from the location and delegates with shouldDismount and
     * relative both false, giving an absolute move that keeps mounts.
     */
    default void setLocation(AbstractEntity entity, AbstractLocation loc) {
        setLocation(entity, loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch(), false, false);
    }

    /**
     * Same absolute, non-dismounting move as the location form, for callers that already hold raw
     * coordinates.
     */
    default void setLocation(AbstractEntity entity, double x, double y, double z, float yaw, float pitch) {
        setLocation(entity, x, y, z, yaw, pitch, false, false);
    }

    /**
     * The only abstract setLocation; both overloads above reach it, so an implementation handles
     * every movement here, including relative and dismounting moves.
     */
    void setLocation(AbstractEntity entity, double x, double y, double z, float yaw, float pitch, boolean shouldDismount, boolean relative);

    /**
     * Empty by default; this and the other empty default methods below leave the effect
     * unsupported until overridden, with no error raised.
     */
    default void setPlayerRotation(AbstractPlayer player, float yaw, float pitch, boolean relative) {
    }

    default void setHitBox(AbstractEntity entity, double xWidth, double yHeight) {
    }

    default void setItemPosition(AbstractEntity entity, AbstractLocation location) {
    }

    default void sendEntityTeleportPacket(AbstractEntity entity) {
    }

    void setEntityRotation(AbstractEntity entity, float yaw, float pitch);

    void setArmorStandNoGravity(AbstractEntity entity);

    default void sendGameStateChange(AbstractPlayer player, int reason, int param) {
    }

    default void forcePlayCredits(AbstractPlayer player, float speed) {
    }

    default void forceCloseWindow(AbstractPlayer player) {
    }

    default void setPlayerWorldBorder(AbstractPlayer player, AbstractLocation center, int radius) {

    }

    float getEntityAbsorptionHearts(AbstractEntity entity);

    void setEntityAbsorptionHearts(AbstractEntity entity, float hearts);

    void sendPlayerFakeInventoryItem(AbstractPlayer player, ItemStack itemStack, int slot);

    default void setEntityPitch(AbstractEntity entity, float pitch) {
    }

    void sendActionBarMessageToPlayer(AbstractPlayer player, String title);

    default void playTotemEffect(AbstractPlayer player, ItemStack item) {}

    void setEntitySpawnReason(AbstractEntity entity, CreatureSpawnEvent.SpawnReason spawnReason);

    /**
     * Overloads the item-based totem effect with an integer selector; both are empty by default.
     */
    default void playTotemEffect(AbstractPlayer player, int which) {
    }

    void setEntityPose(AbstractEntity e, String poseName);

    double getPassengerRidingOffset(AbstractEntity vehicle);

    /**
     * Ignores the passenger and narrows the vehicle-only offset to float. For example, a
     * one-argument result of 1.5 becomes 1.5f for any passenger.
     */
    default float getPassengerRidingOffset(AbstractEntity vehicle, AbstractEntity passenger) {
        return (float) getPassengerRidingOffset(vehicle);
    }

    /**
     * Gets all the players who are tracking this entity.
     *
     * @param entity - The entity to get the tracking players for.
     * @return A collection of AbstractPlayers who are tracking the entity.
     */
    Collection<AbstractPlayer> getTrackedPlayers(AbstractEntity entity);

    /**
     * Returns 0 by default, reporting no cooldown progress for the item group.
     */
    default float getItemGroupCooldownPercent(AbstractPlayer player, String itemGroup) {
        return 0;
    }

    default void setItemGroupCooldown(AbstractPlayer player, String itemGroup, int cooldown) {
    }

    default void removeItemGroupCooldown(AbstractPlayer player, String itemGroup) {
    }

    void spawnFakeLightning(AbstractLocation location, double radius);

    default void playFreezeEffect(AbstractPlayer player, int freezeTicks) {

    }

    default void playEntityAnimation(AbstractEntity target, byte actionByte, Collection<AbstractPlayer> viewers) {
    }

    /**
     * Abstract, so each implementation must supply entity ids.
     */
    int getNextEntityId();

    default void setCustomName(AbstractEntity target, String name) {
    }

    /**
     * Directly deals damage to the target with the given damage metadata
     *
     * @param md     Metadata of the damage
     * @param target Target of the damage
     * @return whether the damage was dealt; false by default
     */
    default boolean doDamage(DamageMetadata md, AbstractEntity target) {
        return false;
    }

    default void registerAttribute(AbstractEntity entity, Attribute attribute) {

    }

    default void stopUsingItem(AbstractEntity entity) {

    }

    default void setGlowing(AbstractEntity entity, boolean isGlowing, AbstractPlayer player) {

    }

    default void setGlowColor(AbstractEntity entity, @NotNull GlowColor color, AbstractPlayer player) {

    }

    default void initTeams(AbstractPlayer player) {

    }

    /**
     * Returns false by default, so no player is treated as looking through a spyglass.
     */
    default boolean isUsingSpyglass(AbstractPlayer player) {
        return false;
    }

    /**
     * Makes the applicable entity shoot out its tongue to target an {@link org.bukkit.entity.Entity}
     *
     * @param frog   The entity to shoot its tongue
     * @param target The target entity being given the frog tongue
     * @return Was a tongue successfully shot
     */
    default boolean shootFrogTongue(AbstractEntity frog, AbstractEntity target) {
        return false;
    }

    /**
     * Returns true by default, so every entity counts as hittable by projectiles unless an
     * implementation overrides this.
     */
    default boolean canBeHitByProjectile(AbstractEntity entity) {
        return true;
    }

}
