// Stand-in for the server API (LivingEntity): an entity with health that dies (EntityDeathEvent) when
// its health reaches zero.
package io.lumine.stub.server;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.util.Vector;

public class StubLivingEntity extends StubEntity implements LivingEntity {

    private double health = 20;
    private double maxHealth = 20;
    private double absorption;
    private double lastDamage;
    private int noDamageTicks;
    private int maxNoDamageTicks = 20;
    private int remainingAir = 300;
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
        if (isDead() || isInvulnerable() || amount <= 0) {
            return;
        }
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

    /** Fires the death event and removes the entity (a player is respawned instead). */
    protected void die() {
        dead = true;
        Bukkit.getPluginManager().callEvent(new EntityDeathEvent(this, new ArrayList<>(), 0));
        remove();
    }

    @Override
    public double getAbsorptionAmount() {
        return absorption;
    }

    @Override
    public void setAbsorptionAmount(double amount) {
        this.absorption = Math.max(0, amount);
    }

    @Override
    public double getMaxHealth() {
        return maxHealth;
    }

    @Override
    public void setMaxHealth(double health) {
        if (health <= 0) {
            throw new IllegalArgumentException("Max health amount (" + health + ") must be greater than 0");
        }
        this.maxHealth = health;
        if (this.health > health) {
            this.health = health;
        }
    }

    @Override
    public void resetMaxHealth() {
        setMaxHealth(20);
    }

    @Override
    public double getEyeHeight() {
        return getHeight() * 0.85;
    }

    @Override
    public double getEyeHeight(boolean ignorePose) {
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
        if (other.getWorld() != getWorld()) {
            return false;
        }
        Location from = getEyeLocation();
        Location to = other instanceof LivingEntity ? ((LivingEntity) other).getEyeLocation() : other.getLocation();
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
        return 300;
    }

    @Override
    public int getNoDamageTicks() {
        return noDamageTicks;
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
