// Stand-in for the server API (org.bukkit.entity.LivingEntity): a living entity (mob or player).
package org.bukkit.entity;

import java.util.Collection;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attributable;
import org.bukkit.block.Block;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

public interface LivingEntity extends Damageable, Attributable, ProjectileSource {

    double getEyeHeight();

    double getEyeHeight(boolean ignorePose);

    Location getEyeLocation();

    boolean hasLineOfSight(Entity other);

    boolean hasLineOfSight(Location location);

    int getRemainingAir();

    void setRemainingAir(int ticks);

    int getMaximumAir();

    void setMaximumAir(int ticks);

    int getNoDamageTicks();

    void setNoDamageTicks(int ticks);

    void clearActiveItem();

    int getMaximumNoDamageTicks();

    double getLastDamage();

    void setLastDamage(double damage);

    Player getKiller();

    void setKiller(Player killer);

    boolean isGliding();

    void setGliding(boolean gliding);

    boolean isSwimming();

    void setAI(boolean ai);

    boolean hasAI();

    boolean isCollidable();

    void setCollidable(boolean collidable);

    boolean isInvisible();

    void setInvisible(boolean invisible);

    boolean getCanPickupItems();

    void setCanPickupItems(boolean pickup);

    boolean getRemoveWhenFarAway();

    void setRemoveWhenFarAway(boolean remove);

    Block getTargetBlock(Set<Material> transparent, int maxDistance);

    boolean isLeashed();

    Entity getLeashHolder() throws IllegalStateException;

    boolean setLeashHolder(Entity holder);

    boolean isClimbing();

    void playPickupItemAnimation(Item item, int quantity);

    default void playPickupItemAnimation(Item item) {
        playPickupItemAnimation(item, item.getItemStack().getAmount());
    }

    void swingMainHand();

    void swingOffHand();

    EntityEquipment getEquipment();

    <T extends Projectile> T launchProjectile(Class<? extends T> projectile);

    <T extends Projectile> T launchProjectile(Class<? extends T> projectile, Vector velocity);

    boolean addPotionEffect(PotionEffect effect);

    boolean addPotionEffect(PotionEffect effect, boolean force);

    boolean addPotionEffects(Collection<PotionEffect> effects);

    boolean hasPotionEffect(PotionEffectType type);

    PotionEffect getPotionEffect(PotionEffectType type);

    void removePotionEffect(PotionEffectType type);

    Collection<PotionEffect> getActivePotionEffects();

    boolean clearActivePotionEffects();
}
