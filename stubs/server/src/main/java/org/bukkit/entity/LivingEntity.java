// Stand-in for the server API (org.bukkit.entity.LivingEntity): a living entity (mob or player).
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;

public interface LivingEntity extends Damageable {

    double getEyeHeight();

    double getEyeHeight(boolean ignorePose);

    Location getEyeLocation();

    boolean hasLineOfSight(Entity other);

    int getRemainingAir();

    void setRemainingAir(int ticks);

    int getMaximumAir();

    int getNoDamageTicks();

    void setNoDamageTicks(int ticks);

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
}
