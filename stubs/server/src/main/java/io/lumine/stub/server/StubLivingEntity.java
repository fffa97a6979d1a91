// Stand-in for the server API (LivingEntity): an entity with health; damage(...) fires EntityDamageEvent
// (EntityDamageByEntityEvent with a source), takes off what the ARMOR attribute absorbs, knocks the entity away
// from the source, and the entity dies (EntityDeathEvent) at zero health, dropping the event's items and experience.
package io.lumine.stub.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent.Action;
import org.bukkit.event.entity.EntityPotionEffectEvent.Cause;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class StubLivingEntity extends StubEntity implements LivingEntity {

    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final EntityEquipment equipment = new StubEntityEquipment(this);
    private double health = 20;
    private double absorption;
    private double lastDamage;
    private int noDamageTicks;
    private int maxNoDamageTicks = 20;
    private int remainingAir = 300;
    private int maximumAir = 300;
    private Player killer;
    private boolean ai = true;
    private boolean collidable = true;
    private boolean invisible;
    private boolean gliding;
    private boolean canPickupItems;
    private boolean removeWhenFarAway = true;
    private Entity leashHolder;

    public StubLivingEntity(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    protected StubLivingEntity(StubServer server, EntityType type, Location location, UUID uuid) {
        super(server, type, location, uuid);
    }

    @Override
    public void damage(double amount) {
        damage(amount, null);
    }

    @Override
    public void damage(double amount, Entity source) {
        // Hits land even while noDamageTicks is running, unlike on the server, which shields an
        // entity for a while after a hit. The assignment further down only records the value.
        if (isDead() || isInvulnerable() || amount <= 0) {
            return;
        }
        EntityDamageEvent event = source == null
                ? new EntityDamageEvent(this, DamageCause.CUSTOM, amount)
                : new EntityDamageByEntityEvent(source, this, DamageCause.ENTITY_ATTACK, amount);
        Bukkit.getPluginManager().callEvent(event);
        // a raised shield takes a hit from an entity
        if (event.isCancelled() || isDead() || source != null && this instanceof HumanEntity human && human.isBlocking()) {
            return;
        }
        // armor takes its share as the game works it out; a hit from an entity knocks the target away from it
        double armor = getAttribute(Attribute.ARMOR).getValue();
        double toughness = getAttribute(Attribute.ARMOR_TOUGHNESS).getValue();
        // Armor is taken off after the event, so listeners see and set the damage before armor. On
        // the server, armor is one of the event's modifiers and getFinalDamage already includes
        // it.
        amount = event.getFinalDamage();
        amount *= 1 - Math.max(armor * 0.2, Math.min(20, armor - amount / (2 + toughness / 4))) / 25;
        if (source != null) {
            // The push ignores the KNOCKBACK_RESISTANCE attribute, which the server applies.
            Vector away = getLocation().toVector().subtract(source.getLocation().toVector()).setY(0);
            setVelocity(getVelocity().multiply(0.5).add(away.lengthSquared() == 0 ? away : away.normalize().multiply(0.4)).setY(0.4));
        }
        setLastDamageCause(event);
        if (source instanceof Player) {
            killer = (Player) source;
        }
        double absorbed = Math.min(absorption, amount);
        absorption -= absorbed;
        lastDamage = amount;
        noDamageTicks = maxNoDamageTicks;
        setHealth(Math.max(0, health - (amount - absorbed)));
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double health) {
        if (health < 0 || health > getMaxHealth()) {
            throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth() + "(" + health + ")");
        }
        this.health = health;
        if (health == 0 && !isDead()) {
            die();
        }
    }

    /** Fires the death event, drops its items and experience where the entity stood and removes it (a player is respawned instead). */
    protected void die() {
        dead = true;
        // The event starts with no drops and no experience, so nothing falls unless a listener
        // adds it. The server fills in the entity's loot and experience.
        EntityDeathEvent event = new EntityDeathEvent(this, new ArrayList<>(), 0);
        Bukkit.getPluginManager().callEvent(event);
        for (ItemStack drop : event.getDrops()) {
            if (drop != null && drop.getType() != Material.AIR) {
                getWorld().dropItemNaturally(getLocation(), drop);
            }
        }
        if (event.getDroppedExp() > 0) {
            getWorld().spawn(getLocation(), ExperienceOrb.class, orb -> orb.setExperience(event.getDroppedExp()));
        }
        remove();
    }

    @Override
    public double getAbsorptionAmount() {
        return absorption;
    }

    @Override
    public void setAbsorptionAmount(double amount) {
        // Negative amounts become 0 here, where the server rejects them with
        // IllegalArgumentException.
        this.absorption = Math.max(0, amount);
    }

    @Override
    public double getMaxHealth() {
        return getAttribute(Attribute.MAX_HEALTH).getValue();
    }

    @Override
    public void setMaxHealth(double health) {
        if (health <= 0) {
            throw new IllegalArgumentException("Max health amount (" + health + ") must be greater than 0");
        }
        getAttribute(Attribute.MAX_HEALTH).setBaseValue(health);
        if (this.health > getMaxHealth()) {
            this.health = getMaxHealth();
        }
    }

    @Override
    public void resetMaxHealth() {
        setMaxHealth(Attribute.MAX_HEALTH.getDefaultValue());
    }

    /** Every living entity holds every attribute here, at its default base value until changed. */
    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        // The server gives null for an attribute that the entity's type does not have.
        return attributes.computeIfAbsent(attribute, StubAttributeInstance::new);
    }

    @Override
    public EntityEquipment getEquipment() {
        return equipment;
    }

    /** Spawns the projectile at the eyes, flying where the entity looks (speed 1.5), shot by this entity. */
    @Override
    public <T extends Projectile> T launchProjectile(Class<? extends T> projectile) {
        return launchProjectile(projectile, null);
    }

    @Override
    public <T extends Projectile> T launchProjectile(Class<? extends T> projectile, Vector velocity) {
        Location eye = getEyeLocation();
        T launched = getWorld().spawn(eye.clone().add(eye.getDirection()), projectile);
        launched.setShooter(this);
        launched.setVelocity(velocity != null ? velocity : eye.getDirection().multiply(1.5));
        return launched;
    }

    // ---- potion effects: one effect per type, counted down each tick

    @Override
    void tick() {
        super.tick();
        for (PotionEffect effect : new ArrayList<>(effects.values())) {
            if (effect.isInfinite()) {
                continue;
            }
            if (effect.getDuration() <= 1) {
                // Expiry fires no EntityPotionEffectEvent here, while the server fires one with
                // cause EXPIRATION.
                effects.remove(effect.getType());
            } else {
                effects.put(effect.getType(), effect.withDuration(effect.getDuration() - 1));
            }
        }
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        return addPotionEffect(effect, false);
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect, boolean force) {
        PotionEffect current = effects.get(effect.getType());
        if (!force && current != null && current.getAmplifier() > effect.getAmplifier()) {
            return false;
        }
        if (!potionEvent(current, effect, current == null ? Action.ADDED : Action.CHANGED, force)) {
            return false;
        }
        effects.put(effect.getType(), effect);
        return true;
    }

    /** Fires EntityPotionEffectEvent (cause PLUGIN); false when a listener cancelled it. */
    private boolean potionEvent(PotionEffect oldEffect, PotionEffect newEffect, Action action, boolean override) {
        EntityPotionEffectEvent event = new EntityPotionEffectEvent(this, oldEffect, newEffect, Cause.PLUGIN, action, override);
        Bukkit.getPluginManager().callEvent(event);
        return !event.isCancelled();
    }

    @Override
    public boolean addPotionEffects(Collection<PotionEffect> effects) {
        boolean added = true;
        for (PotionEffect effect : effects) {
            added &= addPotionEffect(effect);
        }
        return added;
    }

    @Override
    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    @Override
    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        PotionEffect current = effects.get(type);
        if (current != null && potionEvent(current, null, Action.REMOVED, false)) {
            effects.remove(type);
        }
    }

    @Override
    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    @Override
    public boolean clearActivePotionEffects() {
        boolean removed = false;
        for (PotionEffect effect : new ArrayList<>(effects.values())) {
            if (potionEvent(effect, null, Action.CLEARED, false)) {
                effects.remove(effect.getType());
                removed = true;
            }
        }
        return removed;
    }

    @Override
    public double getEyeHeight() {
        // This is a fixed share of the height. The server uses each type's own eye height, which
        // for a standing player is 1.62 of 1.8 blocks.
        return getHeight() * 0.85;
    }

    @Override
    public double getEyeHeight(boolean ignorePose) {
        // The pose flag is ignored.
        return getEyeHeight();
    }

    @Override
    public Location getEyeLocation() {
        Location loc = getLocation();
        loc.setY(loc.getY() + getEyeHeight());
        return loc;
    }

    @Override
    public boolean hasLineOfSight(Entity other) {
        return hasLineOfSight(other instanceof LivingEntity ? ((LivingEntity) other).getEyeLocation() : other.getLocation());
    }

    /** No solid block on the straight line from the eyes to the location (within 128 blocks). */
    @Override
    public boolean hasLineOfSight(Location to) {
        if (to.getWorld() != getWorld()) {
            return false;
        }
        Location from = getEyeLocation();
        double distance = from.distance(to);
        if (distance > 128) {
            return false;
        }
        Vector step = to.toVector().subtract(from.toVector());
        if (distance == 0) {
            return true;
        }
        step.normalize().multiply(0.25);
        Location point = from.clone();
        for (double walked = 0; walked < distance; walked += 0.25) {
            if (point.getBlock().getType().isSolid()) {
                return false;
            }
            point.add(step);
        }
        return true;
    }

    @Override
    public int getRemainingAir() {
        return remainingAir;
    }

    @Override
    public void setRemainingAir(int ticks) {
        this.remainingAir = ticks;
    }

    @Override
    public int getMaximumAir() {
        return maximumAir;
    }

    @Override
    public void setMaximumAir(int ticks) {
        this.maximumAir = ticks;
    }

    @Override
    public int getNoDamageTicks() {
        return noDamageTicks;
    }

    @Override
    public void clearActiveItem() {
        // the stand-in's mobs use no item
    }

    @Override
    public void setNoDamageTicks(int ticks) {
        this.noDamageTicks = ticks;
    }

    @Override
    public int getMaximumNoDamageTicks() {
        return maxNoDamageTicks;
    }

    @Override
    public double getLastDamage() {
        return lastDamage;
    }

    @Override
    public void setLastDamage(double damage) {
        this.lastDamage = damage;
    }

    @Override
    public Player getKiller() {
        return killer;
    }

    @Override
    public void setKiller(Player killer) {
        this.killer = killer;
    }

    @Override
    public boolean isGliding() {
        return gliding;
    }

    @Override
    public void setGliding(boolean gliding) {
        this.gliding = gliding;
    }

    @Override
    public boolean isSwimming() {
        // This is true whenever the entity is in water. On the server, swimming means the swimming
        // pose, not merely being in water.
        return isInWater();
    }

    @Override
    public void setAI(boolean ai) {
        this.ai = ai;
    }

    @Override
    public boolean hasAI() {
        return ai;
    }

    @Override
    public boolean isCollidable() {
        return collidable;
    }

    @Override
    public void setCollidable(boolean collidable) {
        this.collidable = collidable;
    }

    @Override
    public boolean isInvisible() {
        return invisible;
    }

    @Override
    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    @Override
    public boolean getCanPickupItems() {
        return canPickupItems;
    }

    @Override
    public void setCanPickupItems(boolean pickup) {
        this.canPickupItems = pickup;
    }

    @Override
    public boolean getRemoveWhenFarAway() {
        return removeWhenFarAway;
    }

    @Override
    public void setRemoveWhenFarAway(boolean remove) {
        this.removeWhenFarAway = remove;
    }

    @Override
    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        Location eye = getEyeLocation();
        org.bukkit.util.Vector step = eye.getDirection().multiply(0.25);
        Location point = eye.clone();
        Block last = point.getBlock();
        for (double walked = 0; walked <= Math.min(maxDistance, 120); walked += 0.25) {
            last = point.getBlock();
            Material type = last.getType();
            if (transparent == null ? !type.isAir() : !transparent.contains(type)) {
                return last;
            }
            point.add(step);
        }
        return last;
    }

    @Override
    public boolean isLeashed() {
        return leashHolder != null;
    }

    @Override
    public Entity getLeashHolder() throws IllegalStateException {
        if (leashHolder == null) {
            throw new IllegalStateException("Entity not leashed");
        }
        return leashHolder;
    }

    @Override
    public boolean setLeashHolder(Entity holder) {
        if (isDead() || holder != null && holder.isDead()) {
            return false;
        }
        this.leashHolder = holder;
        return true;
    }

    @Override
    public boolean isClimbing() {
        // Only these three blocks count. The server also counts the other blocks in its climbable
        // tag, such as weeping and twisting vines.
        Material type = getLocation().getBlock().getType();
        return type == Material.LADDER || type == Material.VINE || type == Material.SCAFFOLDING;
    }

    @Override
    public void playPickupItemAnimation(Item item, int quantity) {
    }

    @Override
    public void swingMainHand() {
    }

    @Override
    public void swingOffHand() {
    }
}
