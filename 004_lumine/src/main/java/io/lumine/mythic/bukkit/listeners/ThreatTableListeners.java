/*
 * Bukkit targeting listeners for Mythic mobs. The HIGHEST handler cancels any target that is the
 * mob's owner or shares the mob's faction. The LOW handlers leave same-faction targets alone and
 * pass others to the mob's threat table. When the table rejects a target, they cancel the change
 * and point the mob at the table's top threat holder. The EntityTargetEvent handler also skips mob
 * types that do not use a threat table and tables already in combat.
 */
package io.lumine.mythic.bukkit.listeners;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.ActiveMob;

import java.util.Optional;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;

public class ThreatTableListeners implements Listener {

	/**
	 * Runs after the LOW threat-table handlers, so it can still veto a target they allowed.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void MobTargetEventOwnerAndFaction(EntityTargetLivingEntityEvent e) {
		if (e.getTarget() == null)
			return;

		if (!(e.getEntity() instanceof LivingEntity)) {
			return;
		}

		final ActiveMob activeMob = MythicBukkit.inst().getMobManager().getMythicMobInstance((LivingEntity) e.getEntity());
		if (activeMob == null)
			return;

		// If the target is the owner, cancel the event
		if (activeMob.getOwner() != null && activeMob.getOwner().isPresent() && activeMob.getOwner().get().equals(e.getTarget().getUniqueId())) {
			e.setCancelled(true);
			return;
		}

		// If the target is in the same faction as themselves, cancel the event
		if (activeMob.getFaction() != null) {
			final AbstractEntity target = BukkitAdapter.adapt((Entity) e.getTarget());
			// Only a target with a faction can match; the return below ends the method either way.
			target.getFaction().ifPresent(faction -> {
				if (faction.equals(activeMob.getFaction())) {
					e.setCancelled(true);
				}
			});
			return;
		}
	}

	/**
	 * Already-cancelled target changes never reach the threat table here.
	 */
	@EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
	public void MobTargetEvent(EntityTargetLivingEntityEvent event) {
		if (event.getTarget() == null)
			return;

		final ActiveMob activeMob = MythicBukkit.inst().getMobManager().getMythicMobInstance(event.getEntity());
		if (activeMob == null || activeMob.isDead())
			return;

		// Mobs without a threat table keep vanilla targeting.
		if (activeMob.getThreatTable() == null)
			return;

		final AbstractEntity target = BukkitAdapter.adapt((Entity) event.getTarget());

		// Return if in the same faction
		if (activeMob.getFaction() != null) {
			final Optional<String> maybeFaction = target.getFaction();
			if (maybeFaction.isPresent() && maybeFaction.get().equals(activeMob.getFaction())) {
				return;
			}
		}
		MythicLogger.debug(MythicLogger.DebugLevel.EVENT, "Target Change Event called, reviewing Threat Table");

		// A false result means the threat table rejects the new target, so the change is cancelled
		// and the mob is steered to the top threat holder.
		if (!activeMob.getThreatTable().targetEvent(target)) {
			event.setCancelled(true);
			activeMob.setTarget(activeMob.getThreatTable().getTopThreatHolder());
		}
	}

	/**
	 * Unlike the handler above, this one also sees cancelled events and adapts the target without
	 * a cast.
	 */
	@EventHandler(priority = EventPriority.LOW)
	public void MobTargetEvent(EntityTargetEvent e) {
		if (!(e.getEntity() instanceof LivingEntity))
			return;
		if (e.getTarget() == null)
			return;

		ActiveMob activeMob = MythicBukkit.inst().getMobManager().getMythicMobInstance((LivingEntity) e.getEntity());
		if (activeMob == null || activeMob.getType() == null)
			return;

		// Skips dead mobs, types that do not use threat tables, and tables already in combat.
		if (activeMob.isDead() || !activeMob.getType().usesThreatTable() || activeMob.getThreatTable().inCombat())
			return;

		final AbstractEntity target = BukkitAdapter.adapt(e.getTarget());

		// Return if in the same faction
		if (activeMob.getFaction() != null) {
			final Optional<String> maybeFaction = target.getFaction();
			if (maybeFaction.isPresent() && maybeFaction.get().equals(activeMob.getFaction())) {
				return;
			}
		}

		MythicLogger.debug(MythicLogger.DebugLevel.EVENT, "Target Change Event called, reviewing Threat Table");

		if (!activeMob.getThreatTable().targetEvent(target)) {
			e.setCancelled(true);
			activeMob.setTarget(activeMob.getThreatTable().getTopThreatHolder());
		}
	}
}
