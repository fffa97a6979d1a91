/*
 * Keeps one damage record per mob, keyed by the mob's UUID, for player damage dealt to mobs whose
 * type enables a damage leaderboard. Damage events pass through two filters into
 * handleNewSnapshot, which builds a snapshot and appends it through addRecord. When a leaderboard
 * mob dies or despawns, its record is removed 100 ticks later, so the record can still be read for
 * a short time after.
 */
package io.lumine.mythic.core.mobs.tracker;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicMobDeathEvent;
import io.lumine.mythic.bukkit.events.MythicMobDespawnEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.mobs.ActiveMob;

import java.util.HashMap;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class DamageRecordManager {

	private final MythicBukkit plugin;

	private HashMap<UUID, DamageRecord> activeRecords = new HashMap<UUID, DamageRecord>();

	public DamageRecordManager(MythicBukkit plugin) {
		this.plugin = plugin;

		// The first filter drops player-versus-player hits and the second keeps only hits from a
		// player, so a snapshot comes only from a player hitting a non-player.
		Events.subscribe(EntityDamageByEntityEvent.class, EventPriority.MONITOR).filter(e -> {
			return !(e.getEntity() instanceof Player) || !(e.getDamager() instanceof Player);
		}).filter(event -> event.getDamager() instanceof Player).handler(this::handleNewSnapshot);

		Events.subscribe(MythicMobDeathEvent.class).filter(e -> e.getMobType().getDamageLeaderboard()).handler(e -> {
			// The delay gives other death handlers time to read the record before it is removed.
			Schedulers.sync().runLater(() -> activeRecords.remove(e.getEntity().getUniqueId()), 100L);
		});
		Events.subscribe(MythicMobDespawnEvent.class).filter(e -> e.getMobType().getDamageLeaderboard()).handler(e -> {
			Schedulers.sync().runLater(() -> activeRecords.remove(e.getEntity().getUniqueId()), 100L);
		});
	}

	public void handleNewSnapshot(EntityDamageByEntityEvent event) {
		Player player = (Player) event.getDamager();
		Entity damagedEntity = event.getEntity();

		Optional<ActiveMob> maybeMob = plugin.getMobManager().getActiveMob(damagedEntity.getUniqueId());
		if (maybeMob.isEmpty()) {
			return;
		}
		ActiveMob am = maybeMob.get();
		if (!am.getType().getDamageLeaderboard()) {
			return;
		}
		// The recorded amount comes from the event's final damage and the mob's health at the time
		// of the event.
		DamageSnapshot snapshot = DamageSnapshot.create(damagedEntity.getUniqueId(), player.getUniqueId(), EffectiveDamagePolicy.calculate(event.getFinalDamage(), am.getEntity().getHealth()));
		addRecord(damagedEntity.getUniqueId(), snapshot);
	}

	public DamageRecord getRecord(UUID entity) {
		// Returns null when the entity has no record.
		return activeRecords.getOrDefault(entity, null);
	}

	private void addRecord(UUID entity, DamageSnapshot snapshot) {
		if (activeRecords.containsKey(entity)) {
			activeRecords.get(entity).registerSnapshot(snapshot);
		} else {
			// The first hit on a mob creates its record and binds it to the active mob.
			DamageRecord damageRecord = new DamageRecord(plugin.getMobManager().getActiveMob(entity).orElse(null));
			damageRecord.registerSnapshot(snapshot);
			activeRecords.put(entity, damageRecord);
		}
	}

	public HashMap<UUID, DamageRecord> getActiveRecords() {
		// Returns the live map, so changes made by callers affect the tracking.
		return activeRecords;
	}


}
