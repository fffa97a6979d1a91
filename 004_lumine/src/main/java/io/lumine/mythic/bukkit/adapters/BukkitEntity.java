/*
 * Wraps one Bukkit entity behind the plugin's entity interface and keeps its UUID, so the wrapped
 * reference can be swapped for a reloaded copy. Nearly every method first calls getBukkitEntity,
 * then narrows with instanceof to LivingEntity, Mob or Damageable. When the entity is not of that
 * kind, it falls back to a default: null, 0, -1, false or no action. Most attribute reads and
 * writes take config-style names that BukkitAttribute resolves, so the same names work before and
 * after the attribute renaming. Equality and hashing rest on the UUID alone.
 */
package io.lumine.mythic.bukkit.adapters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractPotionEffect;
import io.lumine.mythic.api.adapters.AbstractTeleportData;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.numbers.RangedDouble;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythic.core.mobs.ActiveMob;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Damageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Flying;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.WaterMob;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Adapts a Bukkit entity. Operations that need a living entity do nothing (or report nothing)
 * for other entities.
 */
public class BukkitEntity implements AbstractEntity {

    /**
     * Fixed at construction and kept even when the entity reference is replaced; getUniqueId,
     * equals, hashCode and the reload lookup all use it.
     */
    private final UUID uniqueId;
    /**
     * Not final, because getBukkitEntity swaps it for the live copy found by UUID once this one is
     * no longer valid.
     */
    private Entity entity;

    public BukkitEntity(Entity entity) {
        this.entity = entity;
        this.uniqueId = entity.getUniqueId();
    }

    /**
     * The Bukkit entity. When the held one was unloaded and loaded again, the new one is looked
     * up by id.
     */
    @Override
    public Entity getBukkitEntity() {
        // An entity that is neither valid nor dead was unloaded rather than killed, so a fresh
        // object with the same UUID may exist; a dead one keeps its stale reference.
        if (!entity.isValid() && !entity.isDead()) {
            Entity found = Bukkit.getEntity(uniqueId);
            // Bukkit.getEntity returns null while no entity with that id is loaded; the old
            // reference is then returned unchanged and the lookup is tried again on the next call.
            if (found != null) {
                entity = found;
            }
        }
        return entity;
    }

    public Player getEntityAsPlayer() {
        // Casts without checking, so callers must know the entity is a player; any other entity
        // throws ClassCastException.
        return (Player) getBukkitEntity();
    }

    /**
     * The living entity, or null when this entity is not living.
     */
    public LivingEntity getEntityAsLiving() {
        Entity e = getBukkitEntity();
        // Null is the signal the living-only methods below use to do nothing or return their
        // default.
        return e instanceof LivingEntity ? (LivingEntity) e : null;
    }

    /**
     * Returns null in three cases: the entity is not living, BukkitAttribute cannot resolve the
     * name, or the entity has no instance of that attribute; the helpers below turn null into
     * their default.
     */
    private AttributeInstance attribute(String name) {
        LivingEntity living = getEntityAsLiving();
        if (living == null) {
            return null;
        }
        // Resolution tries the name and its GENERIC_, PLAYER_, ZOMBIE_ and HORSE_ forms, so
        // "MAX_HEALTH" finds the attribute on servers that call it GENERIC_MAX_HEALTH and on those
        // that call it MAX_HEALTH.
        Attribute attribute = BukkitAttribute.getAttribute(name);
        return attribute == null ? null : living.getAttribute(attribute);
    }

    private double attributeValue(String name, double def) {
        AttributeInstance instance = attribute(name);
        // getValue is the value after all modifiers are applied, while attributeBase reads
        // getBaseValue, the base alone, which is what setAttributeBase writes.
        return instance == null ? def : instance.getValue();
    }

    private double attributeBase(String name, double def) {
        AttributeInstance instance = attribute(name);
        return instance == null ? def : instance.getBaseValue();
    }

    /**
     * Does nothing when attribute returns null, so setting an attribute the entity lacks is not an
     * error.
     */
    private void setAttributeBase(String name, double value) {
        AttributeInstance instance = attribute(name);
        if (instance != null) {
            instance.setBaseValue(value);
        }
    }

    @Override
    public AbstractLocation getLocation() {
        return BukkitAdapter.adapt(getBukkitEntity().getLocation());
    }

    @Override
    public boolean isLiving() {
        // The type checks look at the current entity from getBukkitEntity, so a reloaded entity is
        // checked afresh.
        return getBukkitEntity() instanceof LivingEntity;
    }

    @Override
    public boolean isMob() {
        return getBukkitEntity() instanceof Mob;
    }

    @Override
    public boolean isCreature() {
        return getBukkitEntity() instanceof Creature;
    }

    @Override
    public boolean isPlayer() {
        return getBukkitEntity() instanceof Player;
    }

    @Override
    public boolean isAnimal() {
        return getBukkitEntity() instanceof Animals;
    }

    @Override
    public boolean isWaterMob() {
        return getBukkitEntity() instanceof WaterMob;
    }

    @Override
    public boolean isFlyingMob() {
        return getBukkitEntity() instanceof Flying;
    }

    @Override
    public boolean isMonster() {
        return getBukkitEntity() instanceof Monster;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean hasLineOfSight(AbstractEntity other) {
        LivingEntity living = getEntityAsLiving();
        // Non-living entities report no line of sight to anything.
        return living != null && living.hasLineOfSight(other.getBukkitEntity());
    }

    @Override
    public boolean hasLineOfSight(AbstractLocation location) {
        LivingEntity living = getEntityAsLiving();
        return living != null && living.hasLineOfSight(BukkitAdapter.adapt(location));
    }

    @Override
    public void teleport(AbstractLocation loc) {
        getBukkitEntity().teleport(BukkitAdapter.adapt(loc));
    }

    @Override
    public void teleport(AbstractLocation location, AbstractTeleportData data) {
        // Only BukkitTeleportData carries extra teleport behaviour; for any other data type the
        // data is ignored and a plain teleport is made.
        if (data instanceof BukkitTeleportData) {
            ((BukkitTeleportData) data).teleport(getBukkitEntity(), BukkitAdapter.adapt(location));
        } else {
            teleport(location);
        }
    }

    @Override
    public void setRotation(float yaw, float pitch) {
        getBukkitEntity().setRotation(yaw, pitch);
    }

    @Override
    public void lookAt(AbstractLocation loc) {
        // Living entities aim from their eyes and others from their location, so the resulting
        // pitch points the head, not the feet, at the target.
        Location from = getBukkitEntity() instanceof LivingEntity
                ? ((LivingEntity) getBukkitEntity()).getEyeLocation()
                : getBukkitEntity().getLocation();
        AbstractLocation facing = BukkitAdapter.adapt(from);
        // setDirection derives yaw and pitch from the vector running from the start point to the
        // target; only those two angles are then applied, and the position stays as it is.
        facing.setDirection(loc.toVector().subtract(facing.toVector()));
        setRotation(facing.getYaw(), facing.getPitch());
    }

    @Override
    public void lookAt(AbstractEntity target) {
        // Aims at the target's eye location, which for a non-living target is its plain location,
        // as getEyeLocation shows.
        lookAt(target.getEyeLocation());
    }

    @Override
    public void setRemoveWhenFarAway(boolean b) {
        LivingEntity living = getEntityAsLiving();
        // Only living entities can be despawned by distance; others are left unchanged.
        if (living != null) {
            living.setRemoveWhenFarAway(b);
        }
    }

    @Override
    public void setPersistent(boolean b) {
        getBukkitEntity().setPersistent(b);
    }

    @Override
    public void setSaveToDisk(boolean b) {
        // setSaveToDisk and setSavesToDisk set the same persistent flag as setPersistent.
        getBukkitEntity().setPersistent(b);
    }

    @Override
    public void setSavesToDisk(boolean saves) {
        getBukkitEntity().setPersistent(saves);
    }

    @Override
    public double getHealth() {
        Entity e = getBukkitEntity();
        // Entities that cannot take damage report 0 health.
        return e instanceof Damageable ? ((Damageable) e).getHealth() : 0;
    }

    @Override
    public void setBlockInteractionRange(double range) {
        // These setters go through setAttributeBase, so a name BukkitAttribute cannot resolve on
        // the running server leaves the entity unchanged.
        setAttributeBase("BLOCK_INTERACTION_RANGE", range);
    }

    @Override
    public void setEntityInteractionRange(double range) {
        setAttributeBase("ENTITY_INTERACTION_RANGE", range);
    }

    @Override
    public void setBlockBreakSpeed(double multiplier) {
        setAttributeBase("BLOCK_BREAK_SPEED", multiplier);
    }

    @Override
    public void setAttributeBaseValue(Attribute attribute, double baseValue) {
        LivingEntity living = getEntityAsLiving();
        if (living == null || attribute == null) {
            return;
        }
        // Unlike setAttributeBase, this does not ignore a missing attribute instance: it asks the
        // version-specific entity handler to register the attribute, then looks it up again.
        AttributeInstance instance = living.getAttribute(attribute);
        if (instance == null) {
            MythicBukkit.inst().getVolatileCodeHandler().getEntityHandler().registerAttribute(this, attribute);
            instance = living.getAttribute(attribute);
        }
        // Still null after registering means the attribute could not be added, and the call then
        // does nothing.
        if (instance != null) {
            instance.setBaseValue(baseValue);
        }
    }

    @Override
    public boolean isDead() {
        return getBukkitEntity().isDead();
    }

    @Override
    public boolean isValid() {
        return getBukkitEntity().isValid();
    }

    @Override
    public boolean remove() {
        // Always reports true; the outcome of the removal is not checked.
        getBukkitEntity().remove();
        return true;
    }

    @Override
    public double getMaxHealth() {
        // Gives 0 when the entity is not living or has no max-health attribute; setHealth treats
        // that 0 as no upper bound.
        return attributeValue("MAX_HEALTH", 0);
    }

    @Override
    public void setMaxHealth(double health) {
        setAttributeBase("MAX_HEALTH", health);
    }

    /**
     * The health is kept within 0 and the maximum health.
     */
    @Override
    public void setHealth(double heal) {
        Entity e = getBukkitEntity();
        if (e instanceof Damageable) {
            double max = getMaxHealth();
            // Example: with max 20, heal 25 gives min(25, 20) = 20 and heal -3 gives max(0, -3) =
            // 0; when max is 0 the requested value is kept and only floored at 0.
            double health = Math.max(0, max > 0 ? Math.min(heal, max) : heal);
            ((Damageable) e).setHealth(health);
        }
    }

    @Override
    public void setHealthAndMax(double maxHealth) {
        // Order matters: with an old max of 20 and a new value of 40, setting health first would
        // clamp it to 20.
        setMaxHealth(maxHealth);
        setHealth(maxHealth);
    }

    @Override
    public double getDamage() {
        // The plain getters return the value after modifiers; the ...Base getters return the base
        // that the setters write.
        return attributeValue("ATTACK_DAMAGE", 0);
    }

    @Override
    public double getDamageBase() {
        return attributeBase("ATTACK_DAMAGE", 0);
    }

    @Override
    public void setDamage(double damage) {
        setAttributeBase("ATTACK_DAMAGE", damage);
    }

    @Override
    public double getArmor() {
        return attributeValue("ARMOR", 0);
    }

    @Override
    public double getArmorBase() {
        return attributeBase("ARMOR", 0);
    }

    @Override
    public void setArmor(double armor) {
        setAttributeBase("ARMOR", armor);
    }

    @Override
    public double getArmorToughness() {
        return attributeValue("ARMOR_TOUGHNESS", 0);
    }

    @Override
    public double getArmorToughnessBase() {
        return attributeBase("ARMOR_TOUGHNESS", 0);
    }

    @Override
    public void setArmorToughness(double toughness) {
        setAttributeBase("ARMOR_TOUGHNESS", toughness);
    }

    @Override
    public double getModelScaleBase() {
        // Scale defaults to 1, the neutral size, instead of 0 when the entity has no scale
        // attribute.
        return attributeBase("SCALE", 1);
    }

    @Override
    public double getModelScale() {
        return attributeValue("SCALE", 1);
    }

    @Override
    public void setModelScale(double scale) {
        setAttributeBase("SCALE", scale);
    }

    @Override
    public void setStepHeight(double height) {
        setAttributeBase("STEP_HEIGHT", height);
    }

    @Override
    public void setBurningTime(double seconds) {
        setAttributeBase("BURNING_TIME", seconds);
    }

    @Override
    public void setExplosionKnockbackResistance(double value) {
        setAttributeBase("EXPLOSION_KNOCKBACK_RESISTANCE", value);
    }

    @Override
    public void setFallDamageMultiplier(double value) {
        setAttributeBase("FALL_DAMAGE_MULTIPLIER", value);
    }

    @Override
    public void setGravityAttribute(double value) {
        setAttributeBase("GRAVITY", value);
    }

    @Override
    public void setJumpStrength(double value) {
        setAttributeBase("JUMP_STRENGTH", value);
    }

    @Override
    public void setKnockbackResistance(double value) {
        setAttributeBase("KNOCKBACK_RESISTANCE", value);
    }

    @Override
    public void setMovementEfficiency(double value) {
        setAttributeBase("MOVEMENT_EFFICIENCY", value);
    }

    @Override
    public void setOxygenBonus(double value) {
        setAttributeBase("OXYGEN_BONUS", value);
    }

    @Override
    public void setSafeFallDistance(double value) {
        setAttributeBase("SAFE_FALL_DISTANCE", value);
    }

    @Override
    public void setSneakingSpeed(double value) {
        setAttributeBase("SNEAKING_SPEED", value);
    }

    @Override
    public void setWaterMovementEfficiency(double value) {
        setAttributeBase("WATER_MOVEMENT_EFFICIENCY", value);
    }

    @Override
    public void setMovementSpeed(double speed) {
        setAttributeBase("MOVEMENT_SPEED", speed);
    }

    @Override
    public void setFlyingSpeed(double speed) {
        setAttributeBase("FLYING_SPEED", speed);
    }

    @Override
    public void setFollowRange(double range) {
        setAttributeBase("FOLLOW_RANGE", range);
    }

    @Override
    public void setAttackSpeed(double speed) {
        setAttributeBase("ATTACK_SPEED", speed);
    }

    /**
     * Adds a modifier named after the uuid to the stat's attribute, replacing one of that name.
     */
    @Override
    public void setStatAttributeModifier(String uuid, String stat, double modifier) {
        AttributeInstance instance = attribute(stat);
        if (instance == null) {
            return;
        }
        // Removing the old modifier first keeps repeated calls from stacking, so the new amount
        // replaces the old one instead of adding to it.
        removeStatAttributeModifier(uuid, stat);
        // UUID.nameUUIDFromBytes gives the same UUID for the same string, and the modifier's name
        // is the string itself, which removeStatAttributeModifier matches and
        // clearAllStatAttributeModifiers tests. ADD_NUMBER adds the amount to the total: base
        // armor 4 with modifier 2 gives 6.
        instance.addModifier(new AttributeModifier(UUID.nameUUIDFromBytes(uuid.getBytes()), uuid, modifier, AttributeModifier.Operation.ADD_NUMBER));
    }

    @Override
    public void removeStatAttributeModifier(String uuid, String stat) {
        AttributeInstance instance = attribute(stat);
        if (instance == null) {
            return;
        }
        // Loops over a copy so modifiers can be removed during the loop; every modifier whose name
        // equals the string is removed, duplicates included.
        for (AttributeModifier existing : new ArrayList<>(instance.getModifiers())) {
            if (uuid.equals(existing.getName())) {
                instance.removeModifier(existing);
            }
        }
    }

    /**
     * Removes the modifiers that stats put on (those named after a uuid) from every attribute.
     */
    @Override
    public void clearAllStatAttributeModifiers() {
        LivingEntity living = getEntityAsLiving();
        if (living == null) {
            return;
        }
        // Walks every attribute constant and skips those the entity has no instance of.
        for (Attribute attribute : Attribute.values()) {
            AttributeInstance instance = living.getAttribute(attribute);
            if (instance == null) {
                continue;
            }
            for (AttributeModifier existing : new ArrayList<>(instance.getModifiers())) {
                try {
                    // A name that UUID.fromString parses marks a stat modifier and is removed; a
                    // name that fails to parse throws, and that modifier is kept.
                    UUID.fromString(existing.getName());
                    instance.removeModifier(existing);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
    }

    @Override
    public int getLuck() {
        // The cast truncates toward zero: luck 1.9 gives 1 and -1.5 gives -1.
        return (int) attributeValue("LUCK", 0);
    }

    @Override
    public void setFireTicks(int ticks) {
        getBukkitEntity().setFireTicks(ticks);
    }

    @Override
    public Object getCustomName() {
        // Returns the plain string form of the name, not the component that setCustomName sets.
        return getBukkitEntity().getCustomName();
    }

    @Override
    public void setCustomName(String name) {
        // Null clears the custom name; other text is run through Text.parse before being set.
        if (name == null) {
            getBukkitEntity().customName(null);
        } else {
            getBukkitEntity().customName(Text.parse(name));
        }
    }

    @Override
    public void setAlwaysShowName(boolean alwaysShow) {
        getBukkitEntity().setCustomNameVisible(alwaysShow);
    }

    @Override
    public void setPassenger(Entity e) {
        getBukkitEntity().addPassenger(e);
    }

    @Override
    public void setPassenger(AbstractEntity entity) {
        getBukkitEntity().addPassenger(entity.getBukkitEntity());
    }

    @Override
    public AbstractLocation getEyeLocation() {
        Entity e = getBukkitEntity();
        // Non-living entities have no eye position, so their location is used instead.
        if (e instanceof LivingEntity) {
            return BukkitAdapter.adapt(((LivingEntity) e).getEyeLocation());
        }
        return BukkitAdapter.adapt(e.getLocation());
    }

    @Override
    public double getEyeHeight() {
        Entity e = getBukkitEntity();
        // Gives 0 for non-living entities, in line with getEyeLocation using their plain location.
        return e instanceof LivingEntity ? ((LivingEntity) e).getEyeHeight() : 0;
    }

    @Override
    public AbstractWorld getWorld() {
        return BukkitAdapter.adapt(getBukkitEntity().getWorld());
    }

    @Override
    public double getHeight() {
        return getBukkitEntity().getHeight();
    }

    @Override
    public double getPassengerRidingOffset() {
        // Computed by the version-specific entity handler; getNameplateMountOffset builds on it.
        return MythicBukkit.inst().getVolatileCodeHandler().getEntityHandler().getPassengerRidingOffset(this);
    }

    @Override
    public float getPassengerRidingOffset(AbstractEntity entity) {
        return MythicBukkit.inst().getVolatileCodeHandler().getEntityHandler().getPassengerRidingOffset(this, entity);
    }

    /**
     * Where a name tag sits: just above the entity.
     */
    @Override
    public double getNameplateHeight() {
        // Example: an entity 1.8 high gives 2.3.
        return getHeight() + 0.5;
    }

    /**
     * How far a name tag riding this entity is lifted above its seat.
     */
    @Override
    public double getNameplateMountOffset() {
        // Example: a nameplate height of 2.3 and a riding offset of 1.0 give 1.3.
        return getNameplateHeight() - getPassengerRidingOffset();
    }

    @Override
    public AbstractEntity getTarget() {
        Entity e = getBukkitEntity();
        if (e instanceof Mob) {
            // Only mobs have targets; any other entity reports null.
            return BukkitAdapter.adapt(((Mob) e).getTarget());
        }
        return null;
    }

    @Override
    public void setTarget(AbstractEntity target) {
        Entity e = getBukkitEntity();
        if (e instanceof Mob) {
            // A null or non-living target clears the mob's target, because Mob.setTarget only
            // takes living entities.
            Entity t = target == null ? null : target.getBukkitEntity();
            ((Mob) e).setTarget(t instanceof LivingEntity ? (LivingEntity) t : null);
        }
    }

    @Override
    public AbstractEntity getVehicle() {
        return BukkitAdapter.adapt(getBukkitEntity().getVehicle());
    }

    @Override
    public boolean leaveVehicle() {
        return getBukkitEntity().leaveVehicle();
    }

    @Override
    public void eject() {
        getBukkitEntity().eject();
    }

    @Override
    public String getName() {
        return getBukkitEntity().getName();
    }

    @Override
    public Optional<String> getFaction() {
        // Only an active mob known to the mob manager can have a faction; any other entity gives
        // an empty Optional.
        return MythicBukkit.inst().getMobManager().getActiveMob(getUniqueId()).map(ActiveMob::getFaction);
    }

    @Override
    public boolean damage(float amount) {
        // Reports whether damage was dealt, which is false for entities that cannot be damaged.
        Entity e = getBukkitEntity();
        if (e instanceof Damageable) {
            ((Damageable) e).damage(amount);
            return true;
        }
        return false;
    }

    @Override
    public boolean damage(float amount, AbstractEntity source) {
        Entity e = getBukkitEntity();
        // A null source deals the damage with no attacker.
        if (e instanceof Damageable) {
            ((Damageable) e).damage(amount, source == null ? null : source.getBukkitEntity());
            return true;
        }
        return false;
    }

    @Override
    public AbstractPlayer asPlayer() {
        Entity e = getBukkitEntity();
        // Null unless the entity is a player.
        return e instanceof Player ? BukkitAdapter.adapt((Player) e) : null;
    }

    @Override
    public void setNoDamageTicks(int ticks) {
        LivingEntity living = getEntityAsLiving();
        if (living != null) {
            living.setNoDamageTicks(ticks);
        }
    }

    @Override
    public int getNoDamageTicks() {
        LivingEntity living = getEntityAsLiving();
        // Gives 0 for non-living entities.
        return living == null ? 0 : living.getNoDamageTicks();
    }

    /**
     * Citizens marks its NPCs with the "NPC" metadata.
     */
    @Override
    public boolean isCitizensNPC() {
        return getBukkitEntity().hasMetadata("NPC");
    }

    @Override
    public boolean isGliding() {
        LivingEntity living = getEntityAsLiving();
        return living != null && living.isGliding();
    }

    @Override
    public void addPotionEffect(AbstractPotionEffect pe) {
        LivingEntity living = getEntityAsLiving();
        // An effect of any other AbstractPotionEffect implementation is ignored.
        if (living != null && pe instanceof BukkitPotionEffect) {
            living.addPotionEffect(((BukkitPotionEffect) pe).toBukkitEffect());
        }
    }

    @Override
    public void removePotionEffect(String type) {
        LivingEntity living = getEntityAsLiving();
        // BukkitPotionEffect resolves the type name, and an unknown name makes the call do
        // nothing.
        PotionEffectType effectType = BukkitPotionEffect.getEffectType(type);
        if (living != null && effectType != null) {
            living.removePotionEffect(effectType);
        }
    }

    @Override
    public void removePotionEffectType(AbstractPotionEffect pe) {
        // Removes by effect type, so the effect goes whatever its level or duration.
        removePotionEffect(pe.getEffectName());
    }

    @Override
    public boolean hasPotionEffect(String type) {
        LivingEntity living = getEntityAsLiving();
        PotionEffectType effectType = BukkitPotionEffect.getEffectType(type);
        return living != null && effectType != null && living.hasPotionEffect(effectType);
    }

    /**
     * The amplifier is compared as the level (amplifier + 1) and the duration in ticks; a null
     * range accepts any value.
     */
    @Override
    public boolean hasPotionEffect(String type, RangedDouble amplifier, RangedDouble duration) {
        LivingEntity living = getEntityAsLiving();
        PotionEffectType effectType = BukkitPotionEffect.getEffectType(type);
        if (living == null || effectType == null) {
            return false;
        }
        PotionEffect effect = living.getPotionEffect(effectType);
        if (effect == null) {
            return false;
        }
        // Example: Speed II has amplifier 1, so it is checked against the range as 2.
        if (amplifier != null && !amplifier.equals(effect.getAmplifier() + 1)) {
            return false;
        }
        // Duration is in ticks, so an effect with 10 seconds left is checked as 200.
        return duration == null || duration.equals(effect.getDuration());
    }

    @Override
    public boolean hasPotionEffect() {
        LivingEntity living = getEntityAsLiving();
        return living != null && !living.getActivePotionEffects().isEmpty();
    }

    @Override
    public boolean hasScoreboardTag(String tag) {
        return getBukkitEntity().getScoreboardTags().contains(tag);
    }

    @Override
    public void addScoreboardTag(String tag) {
        getBukkitEntity().addScoreboardTag(tag);
    }

    @Override
    public void removeScoreboardTag(String tag) {
        getBukkitEntity().removeScoreboardTag(tag);
    }

    @Override
    public AbstractEntity getPassenger() {
        List<Entity> passengers = getBukkitEntity().getPassengers();
        // When several entities ride, only the first passenger is returned; null when none do.
        return passengers.isEmpty() ? null : BukkitAdapter.adapt(passengers.get(0));
    }

    @Override
    public void addPassenger(AbstractEntity passenger) {
        getBukkitEntity().addPassenger(passenger.getBukkitEntity());
    }

    @Override
    public Collection<AbstractEntity> getPassengers() {
        List<AbstractEntity> list = new ArrayList<>();
        // Builds a new list on each call, so changing it does not change the riders.
        for (Entity passenger : getBukkitEntity().getPassengers()) {
            list.add(BukkitAdapter.adapt(passenger));
        }
        return list;
    }

    @Override
    public void removePassenger(Entity passenger) {
        getBukkitEntity().removePassenger(passenger);
    }

    @Override
    public boolean hasGravity() {
        return getBukkitEntity().hasGravity();
    }

    @Override
    public void setGravity(boolean gravity) {
        getBukkitEntity().setGravity(gravity);
    }

    private EntityEquipment equipment() {
        LivingEntity living = getEntityAsLiving();
        return living == null ? null : living.getEquipment();
    }

    private Optional<AbstractItemStack> item(ItemStack stack) {
        // A null slot becomes an empty Optional; any other stack is wrapped, including an air
        // stack.
        if (stack == null) {
            return Optional.empty();
        }
        return Optional.of(BukkitAdapter.adapt(stack));
    }

    @Override
    public Optional<AbstractItemStack> getItemHead() {
        EntityEquipment eq = equipment();
        return eq == null ? Optional.empty() : item(eq.getHelmet());
    }

    @Override
    public void equipItemHead(AbstractItemStack item) {
        EntityEquipment eq = equipment();
        if (eq != null) {
            // Non-living entities have no equipment, so equipping does nothing for them.
            eq.setHelmet(BukkitAdapter.adapt(item));
        }
    }

    @Override
    public Optional<AbstractItemStack> getItemChest() {
        EntityEquipment eq = equipment();
        return eq == null ? Optional.empty() : item(eq.getChestplate());
    }

    @Override
    public void equipItemChest(AbstractItemStack item) {
        EntityEquipment eq = equipment();
        if (eq != null) {
            eq.setChestplate(BukkitAdapter.adapt(item));
        }
    }

    @Override
    public Optional<AbstractItemStack> getItemLegs() {
        EntityEquipment eq = equipment();
        return eq == null ? Optional.empty() : item(eq.getLeggings());
    }

    @Override
    public void equipItemLegs(AbstractItemStack item) {
        EntityEquipment eq = equipment();
        if (eq != null) {
            eq.setLeggings(BukkitAdapter.adapt(item));
        }
    }

    @Override
    public Optional<AbstractItemStack> getItemFeet() {
        EntityEquipment eq = equipment();
        return eq == null ? Optional.empty() : item(eq.getBoots());
    }

    @Override
    public void equipItemFeet(AbstractItemStack item) {
        EntityEquipment eq = equipment();
        if (eq != null) {
            eq.setBoots(BukkitAdapter.adapt(item));
        }
    }

    @Override
    public Optional<AbstractItemStack> getItemMainHand() {
        EntityEquipment eq = equipment();
        return eq == null ? Optional.empty() : item(eq.getItemInMainHand());
    }

    @Override
    public void equipItemMainHand(AbstractItemStack item) {
        EntityEquipment eq = equipment();
        if (eq != null) {
            eq.setItemInMainHand(BukkitAdapter.adapt(item));
        }
    }

    @Override
    public Optional<AbstractItemStack> getItemOffhand() {
        EntityEquipment eq = equipment();
        return eq == null ? Optional.empty() : item(eq.getItemInOffHand());
    }

    @Override
    public void equipItemOffHand(AbstractItemStack item) {
        EntityEquipment eq = equipment();
        if (eq != null) {
            eq.setItemInOffHand(BukkitAdapter.adapt(item));
        }
    }

    @Override
    public void setMetadata(String key, Object value) {
        // Values are stored under this plugin, so removeMetadata and getMetadata act only on this
        // plugin's entry for the key.
        getBukkitEntity().setMetadata(key, new FixedMetadataValue(MythicBukkit.inst(), value));
    }

    @Override
    public boolean hasMetadata(String key) {
        return getBukkitEntity().hasMetadata(key);
    }

    @Override
    public void removeMetadata(String key) {
        getBukkitEntity().removeMetadata(key, MythicBukkit.inst());
    }

    @Override
    public Optional<Object> getMetadata(String key) {
        for (MetadataValue value : getBukkitEntity().getMetadata(key)) {
            // Other plugins may store metadata under the same key, so only the value owned by this
            // plugin is returned; a null value gives an empty Optional.
            if (value.getOwningPlugin() == MythicBukkit.inst()) {
                return Optional.ofNullable(value.value());
            }
        }
        return Optional.empty();
    }

    /**
     * Loaded when the entity is valid and its chunk is loaded.
     */
    @Override
    public boolean isLoaded() {
        Entity e = getBukkitEntity();
        // An invalid entity counts as unloaded, and its chunk is not checked.
        if (!e.isValid()) {
            return false;
        }
        Location l = e.getLocation();
        // Block coordinates become chunk coordinates by an arithmetic shift of 4, which floors:
        // block x 37 is chunk 2 and block x -1 is chunk -1.
        return l.getWorld().isChunkLoaded(l.getBlockX() >> 4, l.getBlockZ() >> 4);
    }

    @Override
    public boolean hasAI() {
        LivingEntity living = getEntityAsLiving();
        return living != null && living.hasAI();
    }

    @Override
    public void setAI(boolean ai) {
        LivingEntity living = getEntityAsLiving();
        if (living != null) {
            living.setAI(ai);
        }
    }

    @Override
    public boolean isAware() {
        Entity e = getBukkitEntity();
        // Only mobs have awareness; other entities report false, and setAware ignores them.
        return e instanceof Mob && ((Mob) e).isAware();
    }

    @Override
    public void setAware(boolean aware) {
        Entity e = getBukkitEntity();
        if (e instanceof Mob) {
            ((Mob) e).setAware(aware);
        }
    }

    @Override
    public void setVelocity(AbstractVector vel) {
        getBukkitEntity().setVelocity(BukkitAdapter.adapt(vel));
    }

    @Override
    public AbstractVector getVelocity() {
        return BukkitAdapter.adapt(getBukkitEntity().getVelocity());
    }

    @Override
    public AbstractVector getMotion() {
        // Read through the version-specific entity handler instead of getVelocity.
        return MythicBukkit.inst().getVolatileCodeHandler().getEntityHandler().getEntityMotion(this);
    }

    private static Enchantment enchantment(String name) {
        return BukkitEnchantment.getEnchantment(name);
    }

    /**
     * The highest level of the enchantment on any worn or held item; -1 when none has it.
     */
    @Override
    public int getEnchantmentLevel(String enchantment) {
        // Returns -1 when the entity has no equipment or the name is unknown, the same value as
        // when no item has the enchantment.
        EntityEquipment eq = equipment();
        Enchantment ench = enchantment(enchantment);
        if (eq == null || ench == null) {
            return -1;
        }
        int level = -1;
        List<ItemStack> items = new ArrayList<>();
        // Collects the armor slots plus both hands; null slots are skipped below.
        for (ItemStack armor : eq.getArmorContents()) {
            items.add(armor);
        }
        items.add(eq.getItemInMainHand());
        items.add(eq.getItemInOffHand());
        for (ItemStack stack : items) {
            if (stack != null && stack.containsEnchantment(ench)) {
                // Keeps the highest level: a level 2 helmet and a level 4 sword give 4.
                level = Math.max(level, stack.getEnchantmentLevel(ench));
            }
        }
        return level;
    }

    @Override
    public int getEnchantmentLevelHeld(String enchantment) {
        EntityEquipment eq = equipment();
        Enchantment ench = enchantment(enchantment);
        if (eq == null || ench == null) {
            return -1;
        }
        ItemStack held = eq.getItemInMainHand();
        // Only the main hand counts here; the off hand is not checked.
        if (held == null || !held.containsEnchantment(ench)) {
            return -1;
        }
        return held.getEnchantmentLevel(ench);
    }

    public int getEnchantmentLevel(Enchantment enchantment) {
        // Passes the key's name, such as "sharpness" for minecraft:sharpness, so the string lookup
        // above resolves it again.
        return enchantment == null ? -1 : getEnchantmentLevel(enchantment.getKey().getKey());
    }

    public int getEnchantmentLevelHeld(Enchantment enchantment) {
        EntityEquipment eq = equipment();
        if (eq == null || enchantment == null) {
            return -1;
        }
        ItemStack held = eq.getItemInMainHand();
        if (held == null || !held.containsEnchantment(enchantment)) {
            return -1;
        }
        return held.getEnchantmentLevel(enchantment);
    }

    @Override
    public boolean isOnGround() {
        return getBukkitEntity().isOnGround();
    }

    @Override
    public boolean isDamageable() {
        return getBukkitEntity() instanceof Damageable;
    }

    @Override
    public void setFreezingTicks(int ticks) {
        getBukkitEntity().setFreezeTicks(ticks);
    }

    @Override
    public boolean isFreezing() {
        return getBukkitEntity().isFrozen();
    }

    @Override
    public int getFreezingTicks() {
        return getBukkitEntity().getFreezeTicks();
    }

    @Override
    public int getMaxFreezingTicks() {
        return getBukkitEntity().getMaxFreezeTicks();
    }

    @Override
    public PersistentDataContainer getDataContainer() {
        return getBukkitEntity().getPersistentDataContainer();
    }

    @Override
    public double getAbsorption() {
        LivingEntity living = getEntityAsLiving();
        // Gives 0 for non-living entities.
        return living == null ? 0 : living.getAbsorptionAmount();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AbstractEntity)) {
            return false;
        }
        // Equal to any AbstractEntity with the same UUID, whatever its class; hashCode uses the
        // same UUID so the two stay consistent.
        return uniqueId.equals(((AbstractEntity) o).getUniqueId());
    }

    @Override
    public int hashCode() {
        return uniqueId.hashCode();
    }

    @Override
    public String toString() {
        // Calls getBukkitEntity, so printing may refresh a reloaded entity.
        return "BukkitEntity{" + getBukkitEntity().getType() + "," + uniqueId + "}";
    }
}
