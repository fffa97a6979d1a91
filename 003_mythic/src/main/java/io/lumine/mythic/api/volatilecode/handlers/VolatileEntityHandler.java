/*
 * Declares the entity, player and packet operations that the plugin calls through its abstract
 * entity and player adapters, covering NBT data, positioning and rotation, absorption, fake items
 * and effects, cooldowns and glow. Each abstract method must be supplied by every implementation.
 * Most default members do nothing, or return false, null, zero or a zero vector, so callers must
 * cope with those fallbacks. The two shorter setLocation overloads feed the eight-argument form,
 * and the two-argument getPassengerRidingOffset narrows the single-entity form to float.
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
	 * Both attribute defaults report nothing: false here, and null from getDefaultAttributes.
	 */
	default boolean hasDefaultAttributes(EntityType t) {
		return false;
	}

	default BukkitAttributable getDefaultAttributes(EntityType t) {
		return null;
	}

	/**
	 * Returns an entity so the call can be chained; whether it is the same instance depends on the
	 * implementation.
	 */
	AbstractEntity addNBTData(AbstractEntity entity, String key, Tag tag);

	CompoundTag getNBTData(AbstractEntity entity);

	AbstractEntity setNBTData(AbstractEntity entity, CompoundTag compound);

	boolean isEntityInMotion(AbstractEntity entity, boolean includeY);

	/**
	 * The default reports no motion by building a new (0, 0, 0) vector on each call, rather than
	 * reading any velocity.
	 */
	default AbstractVector getEntityMotion(AbstractEntity e) {
		return new AbstractVector(0, 0, 0);
	}

	default void setLocation(AbstractEntity entity, AbstractLocation l) {
		// Yaw and pitch are narrowed to float; the move is absolute and not treated as a player
		// move.
		setLocation(entity, l.getX(), l.getY(), l.getZ(), (float) l.getYaw(), (float) l.getPitch(), false, false);
	}

	default void setLocation(AbstractEntity entity, double x, double y, double z, float yaw, float pitch) {
		setLocation(entity, x, y, z, yaw, pitch, false, false);
	}

	/**
	 * Both shorter overloads call this with asPlayer and relativePosition false, so a player-style
	 * or relative move needs a direct call to this form.
	 */
	void setLocation(AbstractEntity entity, double x, double y, double z, float yaw, float pitch, boolean asPlayer, boolean relativePosition);

	default void setPlayerRotation(AbstractPlayer player, float yaw, float pitch, boolean relative) {}

	default void setHitBox(AbstractEntity target, double fwidth, double fheight) {		
	}

	default void setItemPosition(AbstractEntity target, AbstractLocation ol) {		
	}

	default void sendEntityTeleportPacket(AbstractEntity target) {
	}

	void setEntityRotation(AbstractEntity target, float yaw, float pitch);

	void setArmorStandNoGravity(AbstractEntity target);

	default void sendGameStateChange(AbstractPlayer target, int state, int amount) {
		
	}

	default void forcePlayCredits(AbstractPlayer ap, float duration) {
		
	}

	default void forceCloseWindow(AbstractPlayer ap) {
		
	}

	default void setPlayerWorldBorder(AbstractPlayer ap, AbstractLocation center, int radius) {
		
	}

	default void setPlayerTickRate(AbstractPlayer ap, float rate, boolean freeze) {
		
	}

	default void resetPlayerTickRate(AbstractPlayer ap) {
	}

	/**
	 * The default returns false and changes nothing, so callers see the toggle as not applied.
	 */
	default boolean setEntityTicking(AbstractEntity e, boolean enabled) {
		return false;
	}

	float getEntityAbsorptionHearts(AbstractEntity target);

	void setEntityAbsorptionHearts(AbstractEntity target, float amount);

	void sendPlayerFakeInventoryItem(AbstractPlayer player, ItemStack item, int fakeSlot);

	default void setEntityPitch(AbstractEntity e, float pitch) {
	}

	void sendActionBarMessageToPlayer(AbstractPlayer player, String message);

	default void playTotemEffect(AbstractPlayer player, ItemStack item) {
	}

	void setEntitySpawnReason(AbstractEntity target, CreatureSpawnEvent.SpawnReason reason);

	default void playTotemEffect(AbstractPlayer player, int effectId) {
	}

    void setEntityPose(AbstractEntity target, String pose);

	double getPassengerRidingOffset(AbstractEntity vehicle);

	default float getPassengerRidingOffset(AbstractEntity vehicle, AbstractEntity passenger) {
		// The passenger is ignored by default and only the vehicle offset is narrowed; for example
		// 1.5 becomes 1.5f.
		return (float) getPassengerRidingOffset(vehicle);
	}

	Collection<AbstractPlayer> getTrackedPlayers(AbstractEntity e);

	/**
	 * The default 0f reports no cooldown for any key, and the set and remove defaults below leave
	 * no trace.
	 */
	default float getItemGroupCooldownPercent(AbstractPlayer player, String namespacedKey) {
		return 0f;
	}

    default void setItemGroupCooldown(AbstractPlayer player, String namespacedKey, int ticks) {
		
	}

    default void removeItemGroupCooldown(AbstractPlayer player, String namespacedKey) {
		
	}

	void spawnFakeLightning(AbstractLocation addLocation, double yHitbox);

	default void playFreezeEffect(AbstractPlayer target, int duration) {
		
	}

	default void playEntityAnimation(AbstractEntity e, byte type, Collection<AbstractPlayer> players) {
		
	}

    int getNextEntityId();

	default void setCustomName(AbstractEntity entity, String name) {}

	/**
	 * The default returns false without touching the target, so no damage is dealt unless an
	 * implementation overrides this.
	 */
	default boolean doDamage(DamageMetadata data, AbstractEntity target) {
		return false;
	}

	default void registerAttribute(AbstractEntity e, Attribute bukkitType) {
	}


	default void stopUsingItem(AbstractEntity e) {}
	default void setGlowing(AbstractEntity e, boolean glow, AbstractPlayer viewer) {}
	/**
	 * Only color is marked NotNull; the viewer parameter carries no such mark.
	 */
	default void setGlowColor(AbstractEntity e, @NotNull GlowColor color, AbstractPlayer viewer) {}

	default void initTeams(AbstractPlayer player) {

	}

	default boolean isUsingSpyglass(AbstractPlayer p) {
		return false;
	}

	default boolean shootFrogTongue(AbstractEntity frog, AbstractEntity target) {
		return false;
	}

	/**
	 * Unlike the other boolean defaults this one is true, so entities count as hittable by
	 * projectiles unless an implementation says otherwise.
	 */
	default boolean canBeHitByProjectile(AbstractEntity entity) { return true; }
}
