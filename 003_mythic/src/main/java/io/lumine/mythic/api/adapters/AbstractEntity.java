package io.lumine.mythic.api.adapters;

import io.lumine.mythic.bukkit.utils.numbers.RangedDouble;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

/**
 * Adapter over a platform entity; the default methods here reach the underlying Bukkit entity
 * through getBukkitEntity(), so that call must not return null for them to work.
 */
public interface AbstractEntity {

	AbstractLocation getLocation();

	Entity getBukkitEntity();

	boolean isLiving();

	boolean isMob();

	boolean isCreature();

	boolean isPlayer();

	boolean isAnimal();

	boolean isWaterMob();

	boolean isFlyingMob();

	UUID getUniqueId();

	/**
	 * Delegates to the Bukkit entity, so the id is the server's runtime entity id, which is
	 * distinct from getUniqueId().
	 */
	default int getEntityId() {
		return getBukkitEntity().getEntityId();
	}

	boolean hasLineOfSight(AbstractEntity other);

	void teleport(AbstractLocation loc);

	void teleport(AbstractLocation location, AbstractTeleportData data);

	void setRotation(float yaw, float pitch);

	void lookAt(AbstractLocation loc);

	void lookAt(AbstractEntity target);

	void setRemoveWhenFarAway(boolean b);

	void setPersistent(boolean b);

	void setSaveToDisk(boolean b);

	double getHealth();

	void setBlockInteractionRange(double range);

	void setEntityInteractionRange(double range);

	void setBlockBreakSpeed(double multiplier);

	void setAttributeBaseValue(Attribute attribute, double baseValue);

	boolean isDead();

	boolean isValid();

	boolean remove();

	double getMaxHealth();

	/**
	 * Sets the base value of the MAX_HEALTH attribute.
	 */
	void setMaxHealth(double health);

	/**
	 * 
	 * @param heal
	 *            Sets the current health.
	 */
	void setHealth(double heal);

	/**
	 * Sets both the current and the maximum health of this entity
	 */
	void setHealthAndMax(double maxHealth);

	double getDamage();

	double getDamageBase();

	void setDamage(double damage);

	double getArmor();

	double getArmorBase();

	void setArmor(double armor);

	double getArmorToughness();

	double getArmorToughnessBase();

	void setArmorToughness(double toughness);

	double getModelScaleBase();

	double getModelScale();

	void setModelScale(double scale);

	void setStepHeight(double height);

	/**
	 * Sets the seconds of burning time remaining.
	 */
	void setBurningTime(double seconds);

	void setExplosionKnockbackResistance(double value);

	void setFallDamageMultiplier(double value);

	void setGravityAttribute(double value);

	void setJumpStrength(double value);

	void setKnockbackResistance(double value);

	void setMovementEfficiency(double value);

	void setOxygenBonus(double value);

	void setSafeFallDistance(double value);

	void setSneakingSpeed(double value);

	void setWaterMovementEfficiency(double value);

	/**
	 * Sets the remaining fire ticks
	 * 
	 */
	void setFireTicks(int ticks);

	Object getCustomName();

	void setPassenger(Entity e);

	AbstractLocation getEyeLocation();

	double getEyeHeight();

	AbstractWorld getWorld();

	double getHeight();

	/**
	 * The offset where the passenger is lifted when riding this entity.
	 *
	 * @return the offset applied to riding passengers.
	 */
	double getPassengerRidingOffset();

	/**
	 * The offset where the given passenger is lifted when riding this entity.
	 */
	float getPassengerRidingOffset(AbstractEntity entity);

	double getNameplateHeight();

	double getNameplateMountOffset();

	AbstractEntity getTarget();

	void setTarget(AbstractEntity target);

	AbstractEntity getVehicle();

	boolean leaveVehicle();

	void eject();

	/**
	 * Gets the display name for this Mythic Compatible object
	 * 
	 * @return Name
	 */
	String getName();

	/**
	 * Gets the faction of this Mythic Compatible object
	 * 
	 * @return Faction
	 */
	Optional<String> getFaction();

	boolean damage(float amount);

	boolean damage(float amount, AbstractEntity es);

	void setPassenger(AbstractEntity entity);

	/**
	 * @return null if Entity is not a player
	 */
	AbstractPlayer asPlayer();

	void setNoDamageTicks(int ticks);

	int getNoDamageTicks();

	boolean isMonster();

	boolean isCitizensNPC();

	boolean isGliding();

	void addPotionEffect(AbstractPotionEffect pe);

	void removePotionEffect(String type);

	void removePotionEffectType(AbstractPotionEffect pe);

	boolean hasPotionEffect(String type);

	boolean hasPotionEffect(String type, RangedDouble amplifier, RangedDouble duration);

	boolean hasPotionEffect();

	boolean hasScoreboardTag(String tag);

	void addScoreboardTag(String tag);

	void removeScoreboardTag(String tag);

	AbstractEntity getPassenger();

	void addPassenger(AbstractEntity passenger);

	Collection<AbstractEntity> getPassengers();

	void removePassenger(Entity passenger);

	boolean hasGravity();

	void setGravity(boolean gravity);

	Optional<AbstractItemStack> getItemHead();

	void equipItemHead(AbstractItemStack item);

	Optional<AbstractItemStack> getItemChest();

	void equipItemChest(AbstractItemStack item);

	Optional<AbstractItemStack> getItemLegs();

	void equipItemLegs(AbstractItemStack item);

	Optional<AbstractItemStack> getItemFeet();

	void equipItemFeet(AbstractItemStack item);

	Optional<AbstractItemStack> getItemMainHand();

	void equipItemMainHand(AbstractItemStack item);

	Optional<AbstractItemStack> getItemOffhand();

	void equipItemOffHand(AbstractItemStack item);

	void setMovementSpeed(double speed);

	void setFlyingSpeed(double speed);

	void setFollowRange(double range);

	void setAttackSpeed(double speed);

	void setStatAttributeModifier(String uuid, String stat, double modifier);

	void removeStatAttributeModifier(String uuid, String stat);

	void clearAllStatAttributeModifiers();

	int getLuck();

	void setMetadata(String val, Object o);

	boolean hasMetadata(String val);

	void removeMetadata(String val);

	Optional<Object> getMetadata(String val);

	/**
	 * Is this API compatible entity loaded?
	 * 
	 * @return loaded
	 */
	boolean isLoaded();

	boolean hasAI();

	void setAI(boolean ai);

	boolean isAware();

	void setAware(boolean aware);

	void setVelocity(AbstractVector vel);

	/**
	 * Get the level of the passed enchantment in the current items slot
	 * 
	 * @return The level or -1 if the entity doesn't have the enchantment
	 */
	int getEnchantmentLevel(String enchantment);

	/**
	 * Get the level of the passed enchantment in the currently held item
	 * 
	 * @return The level or -1 if the entity doesn't have the enchantment
	 */
	int getEnchantmentLevelHeld(String enchantment);

	boolean isOnGround();

	AbstractVector getVelocity();

	boolean isDamageable();

	void setFreezingTicks(int dur);

	boolean isFreezing();

	int getFreezingTicks();

	int getMaxFreezingTicks();

	PersistentDataContainer getDataContainer();

	void setSavesToDisk(boolean saves);

	boolean hasLineOfSight(AbstractLocation location);

	void setCustomName(String name);

	void setAlwaysShowName(boolean alwaysShow);

	AbstractVector getMotion();

	double getAbsorption();

	/**
	 * Selects which shapes distanceSquared measures between; box modes use each entity's bounding
	 * box instead of its location point.
	 */
	enum DistanceMode {
		POS, // Center to center distance
		SELF_BOX, // This entity's box to other entity's center distance
		OTHER_BOX, // This entity's center to other entity's box distance
		BOX, // The two boxes' distance
	}

	/**
	 * Returns a squared distance, so compare it against a squared range; for example, a 3 block
	 * range means comparing against 9.
	 */
	default double distanceSquared(AbstractEntity other, DistanceMode mode) {
		return switch (mode) {
			// Default center to center
			case POS -> getLocation().distanceSquared(other.getLocation());
			// Other entity treated like a point, self entity treated like a box
			case SELF_BOX -> other.getLocation().distanceSquared(this);
			// Mirrors SELF_BOX with the roles swapped: this entity's location is the point and the
			// other entity supplies the box.
			case OTHER_BOX -> getLocation().distanceSquared(other);
			// Per axis, at most one of the two gaps can be positive because the boxes cannot lie
			// on both sides of each other, so summing all six squares gives the squared gap
			// between the boxes. Overlapping boxes give 0.
			case BOX -> {
				BoundingBox boxA = getBukkitEntity().getBoundingBox();
				Vector minA = boxA.getMin();
				Vector maxA = boxA.getMax();

				BoundingBox boxB = other.getBukkitEntity().getBoundingBox();
				Vector minB = boxB.getMin();
				Vector maxB = boxB.getMax();

				// u measures how far box A lies past box B on each axis; the clamp to 0 drops axes
				// where A is not beyond B.
				double ux = Math.max(0, minA.getX() - maxB.getX());
				double uy = Math.max(0, minA.getY() - maxB.getY());
				double uz = Math.max(0, minA.getZ() - maxB.getZ());
				// v is the opposite side. For example, A spans x 0..1 and B spans x 3..4, so vx =
				// 3 - 1 = 2, ux = 0, and the x term adds 4.
				double vx = Math.max(0, minB.getX() - maxA.getX());
				double vy = Math.max(0, minB.getY() - maxA.getY());
				double vz = Math.max(0, minB.getZ() - maxA.getZ());

				yield ux * ux + uy * uy + uz * uz + vx * vx + vy * vy + vz * vz;
			}
		};
	}
}
