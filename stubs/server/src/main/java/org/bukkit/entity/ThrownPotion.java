// Stand-in for the server API (org.bukkit.entity.ThrownPotion): a thrown splash or lingering potion.
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.potion.PotionEffect;

public interface ThrownPotion extends ThrowableProjectile {

    Collection<PotionEffect> getEffects();
}
