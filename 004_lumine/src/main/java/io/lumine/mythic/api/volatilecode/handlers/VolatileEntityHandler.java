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

/**
 * Version-specific entity operations. Most methods have no-op or neutral defaults, so an
 * implementation only overrides what its server version supports.
 */
public interface VolatileEntityHandler {

    /**
     * Defaults to false; callers should check this before relying on getDefaultAttributes.
     */
    default boolean hasDefaultAttributes(EntityType entityType) { return false; }

    /**
     * Returns null unless overridden, so callers must handle a null result.
     */
    default BukkitAttributable getDefaultAttributes(EntityType entityType) {
        return null;
    }

    AbstractEntity addNBTData(AbstractEntity entity, String key, Tag tag);

    CompoundTag getNBTData(AbstractEntity entity);

    AbstractEntity setNBTData(AbstractEntity entity, CompoundTag tag);

    boolean isEntityInMotion(AbstractEntity entity, boolean ignoreY);

    /**
     * Defaults to a zero vector, so an implementation that does not track motion reports the
     * entity as still.
     */
    default AbstractVector getEntityMotion(AbstractEntity entity) {
        return new AbstractVector(0, 0, 0);
    }

    /**
     * Uses the location's own yaw and pitch and treats the coordinates as absolute, with no
     * on-ground packet.
     */
    default void setLocation(AbstractEntity entity, AbstractLocation loc) {
        setLocation(entity, loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch(), false, false);
    }

    /**
     * Same as the full overload with isOffset and sendOnGroundPacket both false.
     */
    default void setLocation(AbstractEntity entity, double x, double y, double z, float yaw, float pitch) {
        setLocation(entity, x, y, z, yaw, pitch, false, false);
    }

    /**
     * With isOffset true the values are meant as relative to the current position; the two shorter
     * overloads never set it.
     */
    void setLocation(AbstractEntity entity, double x, double y, double z, float yaw, float pitch,
                     boolean isOffset, boolean sendOnGroundPacket);

    /**
     * Sets the yaw and pitch of a player
     *
     * @param entity   the entity
     * @param yaw      yaw
     * @param pitch    pitch
     * @param relative whether the rotation is relative
     */
    default void setPlayerRotation(AbstractPlayer entity, float yaw, float pitch, boolean relative) {
    }

    /*
     * Sets the hitbox size of an entity
     */
    default void setHitBox(AbstractEntity entity, double sizeX, double sizeY) {
    }

    /*
     * Forces an item's position at a specific location
     */
    default void setItemPosition(AbstractEntity entity, AbstractLocation location) {
    }

    default void sendEntityTeleportPacket(AbstractEntity entity) {
    }

    void setEntityRotation(AbstractEntity entity, float yaw, float pitch);

    void setArmorStandNoGravity(AbstractEntity entity);

    default void sendGameStateChange(AbstractPlayer player, int reason, int param) {
    }

    /**
     * Forcefully play credits to the player
     *
     * @param player      abstract player
     * @param crashReason value passed along with the credits effect
     */
    default void forcePlayCredits(AbstractPlayer player, float crashReason) {
    }

    /**
     * Forcefully close the player's window without notifying the server
     *
     * @param player player abstract
     */
    default void forceCloseWindow(AbstractPlayer player) {
    }

    /**
     * Sets the world border for a single player
     *
     * @param player abstract player
     * @param center the center of the border
     * @param size   the size of the border
     */
    default void setPlayerWorldBorder(AbstractPlayer player, AbstractLocation center, int size) {
    }

    float getEntityAbsorptionHearts(AbstractEntity entity);

    void setEntityAbsorptionHearts(AbstractEntity entity, float hearts);

    void sendPlayerFakeInventoryItem(AbstractPlayer player, ItemStack item, int slot);

    default void setEntityPitch(AbstractEntity entity, float pitch) {
    }

    void sendActionBarMessageToPlayer(AbstractPlayer player, String sentence);

    /**
     * Two playTotemEffect overloads exist, one taking an item and one a model number; both do
     * nothing by default.
     */
    @SuppressWarnings("deprecation")
    default void playTotemEffect(AbstractPlayer player, ItemStack item) {
    }

    @SuppressWarnings("deprecation")
    void setEntitySpawnReason(AbstractEntity entity, CreatureSpawnEvent.SpawnReason cause);

    /**
     * Takes an int model number instead of an ItemStack.
     */
    default void playTotemEffect(AbstractPlayer player, int totemModel) {
    }

    void setEntityPose(AbstractEntity entity, String pose);

    /**
     * Gets the Y offset of a seat on a entity relative to its body.
     *
     * @return seat offset from bottom?
     */
    double getPassengerRidingOffset(AbstractEntity entity);

    /**
     * Gets the Y offset of a seat relative to the passenger size.
     *
     * @return seat offset from bottom?
     */
    default float getPassengerRidingOffset(AbstractEntity entity, AbstractEntity target) {
        // Ignores target and narrows the single-entity offset to float, so an implementation that
        // does not override this gives the same seat offset for every passenger.
        return (float) getPassengerRidingOffset(entity);
    }

    /**
     * Gets all nearby players that have received the provided
     * entity in the world.
     *
     * @param abstractEntity entity
     * @return a collection of players
     */
    Collection<AbstractPlayer> getTrackedPlayers(AbstractEntity abstractEntity);

    /**
     * Returns 0 by default, meaning no cooldown is reported.
     */
    default float getItemGroupCooldownPercent(AbstractPlayer player, String key) {
        return 0;
    }

    default void setItemGroupCooldown(AbstractPlayer player, String key, int cd) {
    }

    default void removeItemGroupCooldown(AbstractPlayer player, String key) {
    }

    /**
     * Spawns a fake, non-damaging, client-sided lightning strike
     * at a location.
     *
     * @param power size of lightning
     */
    void spawnFakeLightning(AbstractLocation loc, double power);

    /**
     * Plays a "freezing over time" effect to a player.
     *
     * @param player the player
     * @param ticks  duration in ticks
     */
    @SuppressWarnings("deprecation")
    default void playFreezeEffect(AbstractPlayer player, int ticks) {
    }

    /**
     * Plays a fake animation to a set of players.
     *
     * @param entity  Entity
     * @param flags   Animation flags
     * @param players player
     */
    default void playEntityAnimation(AbstractEntity entity, byte flags, Collection<AbstractPlayer> players) {
    }

    /**
     * Obtains the next free entity ID
     *
     * @return the next entity ID
     */
    int getNextEntityId();

    /**
     * Sets an entity's custom name.
     *
     * @param entity Entity to set the custom name of
     * @param string String containing the new custom name
     */
    default void setCustomName(AbstractEntity entity, String string) {}

    /**
     * Runs attack mechanics for performing an attack.
     *
     * @return true if successful, false otherwise.
     */
    default boolean doDamage(io.lumine.mythic.api.skills.damage.DamageMetadata damage, AbstractEntity target) {
        // Returns false by default, so callers see the attack as not performed unless an
        // implementation overrides this.
        return false;
    }

    /**
     * Adds this attribute to the entity's list.
     */
    default void registerAttribute(AbstractEntity entity, Attribute attribute) {}

    /**
     * Stop the entity from using the item they are using
     *
     * @param abstractEntity the entity
     */
    default void stopUsingItem(AbstractEntity abstractEntity) {
    }

    /**
     * The player argument scopes the change to one viewer; the default does nothing.
     */
    default void setGlowing(AbstractEntity entity, boolean glowing, AbstractPlayer player) {
    }

    default void setGlowColor(AbstractEntity entity, @NotNull GlowColor color, AbstractPlayer player) {
    }

    /**
     * Initializes default teams and sets the default team color
     *
     * @param player players to be sent to
     */
    default void initTeams(AbstractPlayer player) {
    }

    /**
     * Checks if the player is using the spyglass item
     *
     * @param player abstract player
     * @return true if using a spyglass
     */
    default boolean isUsingSpyglass(AbstractPlayer player) {
        // Reports false unless overridden.
        return false;
    }

    /**
     * Performs the shooting of a frog's tongue
     *
     * @param receiver attacker (frog)(living)
     * @param target   victim (living)
     * @return true if successful
     */
    default boolean shootFrogTongue(AbstractEntity receiver, AbstractEntity target) {
        // Returns false by default, meaning the tongue was not shot.
        return false;
    }

    default void setPlayerTickRate(AbstractPlayer ap, float rate, boolean freeze) {
    }

    default void resetPlayerTickRate(AbstractPlayer ap) {
    }

    default boolean setEntityTicking(AbstractEntity e, boolean enabled) {
        return false;
    }

    default boolean canBeHitByProjectile(AbstractEntity entity) { return true; }
}
