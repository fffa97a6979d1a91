/*
 * Entity with only a location, named "Server", that meets AbstractEntity with no Bukkit entity
 * behind it. Its one changing state is the location, which teleport replaces and which also serves
 * as the eye location. All other queries return fixed neutral values, and setters do nothing.
 * Line-of-sight from it uses a block ray trace. Every instance is built with the same constant
 * UUID, so equals and hashCode treat any two instances as the same entity.
 */
package io.lumine.mythic.core.adapters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.numbers.RangedDouble;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.Vector;

public class VirtualEntity implements AbstractEntity {

	/**
	 * Shared by every instance; getUniqueId, equals and hashCode all depend on it.
	 */
	private final UUID uniqueId = new UUID(0,0);
	/**
	 * Not checked for null. A null passed here or to teleport makes getWorld and hasLineOfSight
	 * throw.
	 */
	private AbstractLocation location;

	public VirtualEntity(AbstractLocation location) {
		this.location = location;
	}

	@Override
	public void setCustomName(String name) {}

	@Override
	public AbstractVector getMotion() { return null; }

	@Override
	public Entity getBukkitEntity() { return null; }

	@Override
	public AbstractLocation getLocation() { return location; }

	@Override
	public AbstractWorld getWorld() { return getLocation().getWorld(); }

	@Override
	public double getHeight() { return 0; }

	@Override
	public double getPassengerRidingOffset() { return 0; }

	@Override
	public float getPassengerRidingOffset(AbstractEntity passenger) { return 0; }

	@Override
	public double getNameplateHeight() { return 0; }

	@Override
	public double getNameplateMountOffset() { return 0; }

	@Override
	public boolean isLiving() { return false; }

	@Override
	public boolean isMob() { return false; }

	@Override
	public boolean isCreature() { return false; }

	@Override
	public boolean isMonster() { return false; }

	@Override
	public boolean isDamageable() { return false; }

	@Override
	public boolean isPlayer() { return false; }

	@Override
	public boolean hasLineOfSight(AbstractEntity e) {
		// The line of sight is asked of the other entity. Its getBukkitEntity must be a
		// LivingEntity, or the cast or call throws; another VirtualEntity throws.
		return ((LivingEntity)e.getBukkitEntity()).hasLineOfSight(BukkitAdapter.adapt(location));
	}

	@Override
	public boolean hasLineOfSight(AbstractLocation location) {
		Location from = BukkitAdapter.adapt(this.location);
		Location to = BukkitAdapter.adapt(location);
		// A missing world or a different world means no sight.
		if (from.getWorld() == null || !from.getWorld().equals(to.getWorld())) {
			return false;
		}
		Vector direction = to.toVector().subtract(from.toVector());
		double distance = direction.length();
		// Identical points count as visible, and returning here avoids normalizing a zero vector
		// into NaN.
		if (distance == 0) {
			return true;
		}
		// Visible only when no block is hit; fluids and passable blocks are ignored. A target 10
		// blocks away behind a wall at 4 blocks gives a hit, so false.
		return from.getWorld().rayTraceBlocks(from, direction.normalize(), distance, FluidCollisionMode.NEVER, true) == null;
	}

	@Override
	public void teleport(AbstractLocation l) { this.location = l; }

	@Override
	public void setRemoveWhenFarAway(boolean bool) {}

	@Override
	public void setSaveToDisk(boolean bool) {}

	@Override
	public double getHealth() { return 0; }

	@Override
	public boolean isDead() { return false; }

	@Override
	public boolean isValid() { return true; }

	@Override
	public boolean remove() { return true; }

	@Override
	public double getMaxHealth() { return 0; }

	@Override
	public void setFireTicks(int ticks) {}

	@Override
	public String getCustomName() { return "Server"; }

	@Override
	public void addPotionEffect(PotionEffect effect) {}

	@Override
	public void setPassenger(Entity entity) {}

	@Override
	public boolean hasGravity() {
		return false;
	}

	@Override
	public void setGravity(boolean bool) {}

	@Override
	public boolean hasAI() {
		return false;
	}

	@Override
	public void setAI(boolean bool) {}

	@Override
	public boolean isAware() {
		return false;
	}

	@Override
	public void setAware(boolean bool) {}

	@Override
	public AbstractLocation getEyeLocation() {
		return this.location;
	}

	@Override
	public double getEyeHeight() {
		return 0;
	}

	@Override
	public AbstractEntity getTarget() {
		return null;
	}

	@Override
	public AbstractEntity getPassenger() {
		return null;
	}

	@Override
	public AbstractEntity getVehicle() {
		return null;
	}

	@Override
	public void eject() {

	}

	@Override
	public void setHealth(double d) {}

	@Override
	public String getName() {
		return "Server";
	}

	@Override
	public Optional<String> getFaction() {
		return Optional.empty();
	}

	@Override
	public void setMaxHealth(double health) {}

	@Override
	public void damage(float damage) {

	}

	@Override
	public void setPassenger(AbstractEntity entity) {

	}

	@Override
	public AbstractPlayer asPlayer() {
		return null;
	}

	@Override
	public boolean equals(Object o) {
		// Equal to any AbstractEntity with the same UUID. Other objects fall back to identity.
		if (o instanceof AbstractEntity) {
			return this.getUniqueId().equals(((AbstractEntity) o).getUniqueId());
		}

		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return getUniqueId().hashCode();
	}

	@Override
	public void setNoDamageTicks(int noDamageTicks) {

	}

	@Override
	public boolean isCitizensNPC() {
		return false;
	}

	@Override
	public boolean isAnimal() {
		return false;
	}

	@Override
	public boolean isWaterMob() {
		return false;
	}

	@Override
	public boolean isFlyingMob() {
		return false;
	}

	@Override
	public boolean isGliding() {
		return false;
	}

	@Override
	public boolean hasPotionEffect(String type) {
		return false;
	}

	@Override
	public boolean hasPotionEffect(String type, RangedDouble level, RangedDouble duration) {
		return false;
	}

	@Override
	public boolean hasPotionEffect() {
		return false;
	}

	@Override
	public boolean hasScoreboardTag(String tag) {
		return false;
	}

	@Override
	public void addScoreboardTag(String tag) {

	}

	@Override
	public void removeScoreboardTag(String tag) {
		// getBukkitEntity as written returns null, so the tag is removed only if a subclass
		// supplies an entity.
		if (this.getBukkitEntity() != null) {
			this.getBukkitEntity().removeScoreboardTag(tag);
		}
	}

	@Override
	public void equipItemHead(AbstractItemStack item) {

	}

	@Override
	public void equipItemChest(AbstractItemStack item) {

	}

	@Override
	public void equipItemLegs(AbstractItemStack item) {

	}

	@Override
	public void equipItemFeet(AbstractItemStack item) {

	}

	@Override
	public void equipItemMainHand(AbstractItemStack item) {

	}

	@Override
	public void equipItemOffHand(AbstractItemStack item) {

	}

	@Override
	public void setDamage(double damage) {

	}

	@Override
	public void setArmor(double armor) {

	}

	@Override
	public double getDamage() {
		return 0;
	}

	@Override
	public double getDamageBase() {
		return 0;
	}

	@Override
	public void setMovementSpeed(double speed) {

	}

	@Override
	public void setAttackSpeed(double speed) {

	}

	@Override
	public int getLuck() {
		return 0;
	}

	@Override
	public int getEnchantmentLevel(String enchantmentName) {
		return 0;
	}

	@Override
	public int getEnchantmentLevelHeld(String enchantmentName) {
		return 0;
	}

	@Override
	public void setMetadata(String key, Object value) {

	}

	@Override
	public boolean hasMetadata(String key) {
		return false;
	}

	@Override
	public void removeMetadata(String key) {

	}

	@Override
	public synchronized boolean isLoaded() {
		return true;
	}

	@Override
	public Optional<Object> getMetadata(String key) {
		return Optional.empty();
	}

	@Override
	public AbstractVector getVelocity() {
		// A new zero vector each call, so changes to it never affect this entity.
		return new AbstractVector(0,0,0);
	}

	@Override
	public void setVelocity(AbstractVector velocity) {

	}

	@Override
	public boolean isOnGround() {
		return false;
	}

	@Override
	public void setFreezingTicks(int i) {

	}

	@Override
	public boolean isFreezing() {
		return false;
	}

	@Override
	public int getFreezingTicks() {
		return 0;
	}

	@Override
	public int getMaxFreezingTicks() {
		return 0;
	}

	@Override
	public void setSavesToDisk(boolean b) {

	}

	@Override
	public PersistentDataContainer getDataContainer() {
		return null;
	}

	@Override
	public double getArmor() {
		return 0;
	}

	@Override
	public double getArmorBase() {
		return 0;
	}

	@Override
	public double getArmorToughness() {
		return 0;
	}

	@Override
	public double getArmorToughnessBase() {
		return 0;
	}

	@Override
	public void setArmorToughness(double armor) {

	}

	@Override
	public void setHealthAndMax(double d) {

	}

	@Override
	public UUID getUniqueId() {
		return uniqueId;
	}
}
