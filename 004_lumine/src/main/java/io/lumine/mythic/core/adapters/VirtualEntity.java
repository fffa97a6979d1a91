/*
 * Stands in for an entity that has no Bukkit counterpart. It answers the AbstractEntity contract
 * with a position and a fixed identity, while nearly every other query returns zero, false, empty
 * or null and nearly every setter does nothing. Its only mutable state is the stored location:
 * teleport(AbstractLocation) replaces it, setRotation edits it in place, and getLocation,
 * getEyeLocation and getWorld all read from it. The line-of-sight checks convert that location
 * into a Bukkit Location and ask either the world or a living entity. Every instance shares one
 * UUID, so equality and hashing treat all instances as the same entity.
 */
package io.lumine.mythic.core.adapters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractPotionEffect;
import io.lumine.mythic.api.adapters.AbstractTeleportData;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.numbers.RangedDouble;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.persistence.PersistentDataContainer;

public class VirtualEntity implements AbstractEntity {

    /**
     * Both constructors build it the same way, so it never differs between instances, and equals
     * and hashCode rely on it.
     */
    @Getter private final UUID uniqueId;

    /**
     * Held by reference, not copied: the constructor stores the caller's object and setRotation
     * writes yaw and pitch into it, so the caller sees those changes too.
     */
    private AbstractLocation location;

    /**
     * Places the entity at 0,0,0 in whichever world Bukkit lists first. This needs at least one
     * loaded world, since get(0) on an empty list throws.
     */
    public VirtualEntity() {
        this.uniqueId = new UUID(0, 0);
        this.location = new AbstractLocation(Bukkit.getWorlds().get(0).getName(), 0, 0, 0);
    }

    /**
     * Keeps the given location as it is. A null argument would only show up later, in getWorld,
     * setRotation or the line-of-sight checks.
     */
    public VirtualEntity(AbstractLocation location) {
        this.uniqueId = new UUID(0, 0);
        this.location = location;
    }

    @Override
    public void setCustomName(String name) {

    }

    @Override
    public void setAlwaysShowName(boolean alwaysShowName) {

    }

    /**
     * Returns null, unlike getVelocity, which builds a zero vector, so callers reading motion must
     * handle null.
     */
    @Override
    public AbstractVector getMotion() {
        return null;
    }

    @Override
    public double getAbsorption() {
        return 0;
    }

    /**
     * Always null, so any method here that reaches for the Bukkit entity of this object must guard
     * against that.
     */
    @Override
    public Entity getBukkitEntity() {
        return null;
    }

    @Override
    public AbstractLocation getLocation() {
        return this.location;
    }

    /**
     * Resolved through the stored location on each call, so it follows the latest teleport.
     */
    @Override
    public AbstractWorld getWorld() {
        return this.getLocation().getWorld();
    }

    @Override
    public double getHeight() {
        return 0;
    }

    @Override
    public double getPassengerRidingOffset() {
        return 0;
    }

    @Override
    public float getPassengerRidingOffset(AbstractEntity passenger) {
        return 0;
    }

    @Override
    public double getNameplateHeight() {
        return 0;
    }

    @Override
    public double getNameplateMountOffset() {
        return 0;
    }

    @Override
    public boolean isLiving() {
        return false;
    }

    @Override
    public boolean isMob() {
        return false;
    }

    @Override
    public boolean isCreature() {
        return false;
    }

    @Override
    public boolean isMonster() {
        return false;
    }

    @Override
    public boolean isDamageable() {
        return false;
    }

    @Override
    public boolean isPlayer() {
        return false;
    }

    /**
     * Asks the other entity, not this one, whether it can see this position. The target must wrap
     * a Bukkit LivingEntity: a null Bukkit entity or a non-living one makes the call throw instead
     * of returning false.
     */
    @Override
    public boolean hasLineOfSight(AbstractEntity e) {
        return ((LivingEntity) e.getBukkitEntity()).hasLineOfSight(BukkitAdapter.adapt(this.location));
    }

    @Override
    public boolean hasLineOfSight(AbstractLocation location) {
        // Both ends are converted afresh on each call, so a teleport between calls is picked up.
        Location from = BukkitAdapter.adapt(this.location);
        Location to = BukkitAdapter.adapt(location);
        // A null world on the source, or two different worlds, ends the check early with false
        // instead of tracing across worlds.
        if (from.getWorld() == null || !from.getWorld().equals(to.getWorld())) {
            return false;
        }
        org.bukkit.util.Vector direction = to.toVector().subtract(from.toVector());
        double distance = direction.length();
        // Identical positions count as visible and skip the ray trace, which would otherwise be
        // handed a zero-length direction.
        if (distance == 0) {
            return true;
        }
        // Traces blocks along the segment, ignoring fluids and passable blocks, and a null hit
        // means nothing solid lies between. Example: from 0,64,0 to 3,64,4 the direction is 3,0,4
        // with length 5, so only the first 5 blocks of the ray are checked.
        return from.getWorld().rayTraceBlocks(from, direction, distance, FluidCollisionMode.NEVER, true) == null;
    }

    /**
     * Swaps in the new location object by reference. The overload below that takes teleport data
     * leaves the location unchanged.
     */
    @Override
    public void teleport(AbstractLocation l) {
        this.location = l;
    }

    /**
     * Unlike the single-argument form, this does not move the entity.
     */
    @Override
    public void teleport(AbstractLocation aLocation, AbstractTeleportData data) {

    }

    /**
     * Changes the current location object instead of replacing it, so anything else holding that
     * object sees the new yaw and pitch.
     */
    @Override
    public void setRotation(float yaw, float pitch) {
        this.location.setPitch(pitch);
        this.location.setYaw(yaw);
    }

    @Override
    public void lookAt(AbstractLocation location) {

    }

    @Override
    public void lookAt(AbstractEntity entity) {

    }

    @Override
    public void setRemoveWhenFarAway(boolean bool) {

    }

    @Override
    public void setPersistent(boolean bool) {

    }

    @Override
    public void setSaveToDisk(boolean bool) {

    }

    @Override
    public double getHealth() {
        return 0;
    }

    @Override
    public void setBlockInteractionRange(double newValue) {

    }

    @Override
    public void setEntityInteractionRange(double newValue) {

    }

    @Override
    public void setBlockBreakSpeed(double newValue) {

    }

    @Override
    public boolean isDead() {
        return false;
    }

    /**
     * Always reports valid, and isDead always reports alive, so code that drops invalid or dead
     * entities keeps this one.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * Returns true without removing anything; the instance keeps its location and stays valid
     * afterwards.
     */
    @Override
    public boolean remove() {
        return true;
    }

    @Override
    public double getMaxHealth() {
        return 0;
    }

    @Override
    public void setFireTicks(int ticks) {

    }

    /**
     * getName returns the same fixed text, so both names always match.
     */
    @Override
    public String getCustomName() {
        return "Server";
    }

    @Override
    public void addPotionEffect(AbstractPotionEffect effect) {

    }

    @Override
    public void removePotionEffect(String type) {

    }

    @Override
    public void removePotionEffectType(AbstractPotionEffect effect) {

    }

    @Override
    public void setPassenger(Entity entity) {

    }

    @Override
    public boolean hasGravity() {
        return false;
    }

    @Override
    public void setGravity(boolean bool) {

    }

    @Override
    public Optional<AbstractItemStack> getItemHead() {
        return Optional.empty();
    }

    @Override
    public boolean hasAI() {
        return false;
    }

    @Override
    public void setAI(boolean bool) {

    }

    @Override
    public boolean isAware() {
        return false;
    }

    @Override
    public void setAware(boolean bool) {

    }

    /**
     * Returns the same object as getLocation with no height added, and getEyeHeight is zero to
     * match.
     */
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
    public void setTarget(AbstractEntity target) {

    }

    @Override
    public AbstractEntity getPassenger() {
        return null;
    }

    @Override
    public void addPassenger(AbstractEntity entity) {

    }

    /**
     * Returns null rather than an empty collection, so iterating the result needs a null check.
     */
    @Override
    public Collection<AbstractEntity> getPassengers() {
        return null;
    }

    @Override
    public void removePassenger(Entity entity) {

    }

    @Override
    public AbstractEntity getVehicle() {
        return null;
    }

    @Override
    public boolean leaveVehicle() {
        return false;
    }

    @Override
    public void eject() {

    }

    @Override
    public void setHealth(double d) {

    }

    @Override
    public String getName() {
        return "Server";
    }

    @Override
    public Optional<String> getFaction() {
        return Optional.empty();
    }

    @Override
    public void setMaxHealth(double health) {

    }

    @Override
    public boolean damage(float damage) {
        return false;
    }

    @Override
    public boolean damage(float damage, AbstractEntity source) {
        return false;
    }

    @Override
    public void setPassenger(AbstractEntity entity) {

    }

    @Override
    public AbstractPlayer asPlayer() {
        return null;
    }

    /**
     * Matches any AbstractEntity with an equal UUID. Because every instance carries the same one,
     * two separately built instances compare equal, as does any other entity reporting that UUID.
     * Objects that are not entities fall back to identity comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof AbstractEntity) {
            return this.getUniqueId().equals(((AbstractEntity) o).getUniqueId());
        }
        return super.equals(o);
    }

    /**
     * Derived from the UUID alone so it stays consistent with equals, which means all instances
     * share one hash.
     */
    @Override
    public int hashCode() {
        return this.getUniqueId().hashCode();
    }

    @Override
    public void setNoDamageTicks(int ticks) {

    }

    @Override
    public int getNoDamageTicks() {
        return 0;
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

    /**
     * getBukkitEntity returns null here, so the guard keeps this from dereferencing null and the
     * call has no effect.
     */
    @Override
    public void removeScoreboardTag(String tag) {
        if (this.getBukkitEntity() != null) {
            this.getBukkitEntity().removeScoreboardTag(tag);
        }
    }

    @Override
    public void equipItemHead(AbstractItemStack item) {

    }

    @Override
    public Optional<AbstractItemStack> getItemChest() {
        return Optional.empty();
    }

    @Override
    public void equipItemChest(AbstractItemStack item) {

    }

    @Override
    public Optional<AbstractItemStack> getItemLegs() {
        return Optional.empty();
    }

    @Override
    public void equipItemLegs(AbstractItemStack item) {

    }

    @Override
    public Optional<AbstractItemStack> getItemFeet() {
        return Optional.empty();
    }

    @Override
    public void equipItemFeet(AbstractItemStack item) {

    }

    @Override
    public Optional<AbstractItemStack> getItemMainHand() {
        return Optional.empty();
    }

    @Override
    public void equipItemMainHand(AbstractItemStack item) {

    }

    @Override
    public Optional<AbstractItemStack> getItemOffhand() {
        return Optional.empty();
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
    public void setFlyingSpeed(double speed) {

    }

    @Override
    public void setFollowRange(double speed) {

    }

    @Override
    public void setAttackSpeed(double speed) {

    }

    @Override
    public void setAttributeBaseValue(org.bukkit.attribute.Attribute attribute, double baseValue) {

    }

    @Override
    public void setStatAttributeModifier(String attributeKey, String statKey, double value) {

    }

    @Override
    public void removeStatAttributeModifier(String attributeKey, String statKey) {

    }

    @Override
    public void clearAllStatAttributeModifiers() {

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

    /**
     * Always reports loaded; the method is synchronized but reads no fields.
     */
    @Override
    public synchronized boolean isLoaded() {
        return true;
    }

    @Override
    public Optional<Object> getMetadata(String key) {
        return Optional.empty();
    }

    /**
     * Builds a new zero vector on each call, so callers may change the result without affecting
     * later calls.
     */
    @Override
    public AbstractVector getVelocity() {
        return new AbstractVector(0, 0, 0);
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

    /**
     * There is no persistent data store, so callers get null and cannot read or write through it.
     */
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
    public double getModelScaleBase() {
        return 0;
    }

    @Override
    public double getModelScale() {
        return 0;
    }

    @Override
    public void setModelScale(double value) {

    }

    @Override
    public void setStepHeight(double height) {

    }

    @Override
    public void setBurningTime(double newValue) {

    }

    @Override
    public void setExplosionKnockbackResistance(double newValue) {

    }

    @Override
    public void setFallDamageMultiplier(double newValue) {

    }

    @Override
    public void setGravityAttribute(double newValue) {

    }

    @Override
    public void setJumpStrength(double newValue) {

    }

    @Override
    public void setKnockbackResistance(double newValue) {

    }

    @Override
    public void setMovementEfficiency(double newValue) {

    }

    @Override
    public void setOxygenBonus(double newValue) {

    }

    @Override
    public void setSafeFallDistance(double newValue) {

    }

    @Override
    public void setSneakingSpeed(double newValue) {

    }

    @Override
    public void setWaterMovementEfficiency(double newValue) {

    }

    /**
     * getHealth and getMaxHealth stay at zero whatever is passed here.
     */
    @Override
    public void setHealthAndMax(double d) {

    }
}
