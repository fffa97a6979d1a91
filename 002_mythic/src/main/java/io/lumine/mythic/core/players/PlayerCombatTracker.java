/*
 * Records, per player UUID, the wall-clock time of their latest combat. A monitor-priority damage
 * listener stamps both a player attacker (direct or through a projectile they shot) and a player
 * victim, ignoring cancelled or zero-damage hits. Callers pass their own timeout when asking,
 * expired entries are dropped lazily on that query, and quitting players are removed.
 */
package io.lumine.mythic.core.players;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.Events;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.projectiles.ProjectileSource;

public class PlayerCombatTracker {

  private final Map<UUID, Long> lastCombatTimes = new ConcurrentHashMap<>();

  public PlayerCombatTracker(MythicBukkit plugin) {
    Events.subscribe(EntityDamageByEntityEvent.class, EventPriority.MONITOR)
        .handleSubclasses()
        .filter(event -> !event.isCancelled())
        .filter(event -> event.getFinalDamage() > 0)
        .handler(this::onCombat)
        .bindWith(plugin);
    Events.subscribe(PlayerQuitEvent.class)
        .handler(event -> lastCombatTimes.remove(event.getPlayer().getUniqueId()))
        .bindWith(plugin);
  }

  private void onCombat(EntityDamageByEntityEvent event) {
    long now = System.currentTimeMillis();
    UUID damagerId = resolvePlayer(event.getDamager());
    if (damagerId != null) {
      lastCombatTimes.put(damagerId, now);
    }
    if (event.getEntity() instanceof Player player) {
      lastCombatTimes.put(player.getUniqueId(), now);
    }
  }

  /**
   * Returns the attacking player's UUID, or null when the damager is neither a player nor a
   * projectile shot by one, so mob or block shooters tag no attacker.
   */
  private UUID resolvePlayer(Entity damager) {
    if (damager instanceof Player player) {
      return player.getUniqueId();
    }
    if (damager instanceof Projectile projectile) {
      ProjectileSource shooter = projectile.getShooter();
      if (shooter instanceof Player shooterPlayer) {
        return shooterPlayer.getUniqueId();
      }
    }
    return null;
  }

  public void tag(UUID playerId) {
    lastCombatTimes.put(playerId, System.currentTimeMillis());
  }

  public boolean isInCombat(UUID playerId, long timeoutMs) {
    Long last = lastCombatTimes.get(playerId);
    if (last == null) {
      return false;
    }
    // With last = 1000 and timeoutMs = 5000, a query at 6000 gives 5000 <= 5000 and returns true,
    // while a query at 6001 falls through and expires the entry.
    if (System.currentTimeMillis() - last <= timeoutMs) {
      return true;
    }
    // The two-argument remove deletes the entry only if it still holds this timestamp, so a tag
    // written concurrently since the read is kept.
    lastCombatTimes.remove(playerId, last);
    return false;
  }

  public void clear(UUID playerId) {
    lastCombatTimes.remove(playerId);
  }
}
