/*
 * Runs a configured skill when the aura's tracked entity dies, using whoever killed it as the
 * trigger. While the aura is active, a lowest-priority death listener filters events by the
 * entity's UUID. If the skill runs, the listener consumes one aura charge. On Paper with
 * cancelling enabled, it also cancels the death and revives the entity. The nested Factory reads
 * the config and resolves the skill name later, in the manager's second pass.
 */
package io.lumine.mythic.core.skills.auras.components;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.adapters.BukkitAttribute;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.skills.mechanics.AuraMechanic;
import io.lumine.mythic.core.utils.annotations.MythicAuraComponent;

import java.util.Optional;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;

public class OnDeathAuraComponent implements AuraComponent {

	private final Aura.AuraTracker tracker;
	private final Optional<Skill> onDeathSkill;
	private final boolean cancelEvent;

	public OnDeathAuraComponent(Aura.AuraTracker tracker, Optional<Skill> onDeathSkill, boolean cancelEvent) {
		this.tracker = tracker;
		this.onDeathSkill = onDeathSkill;
		this.cancelEvent = cancelEvent;
	}

	@Override
	public void auraStart() {
		// With no tracked entity nothing is subscribed, so this component never reacts.
		Optional<AbstractEntity> maybeEntity = tracker.getEntity();
		if (maybeEntity.isEmpty())
			return;

		// The subscription goes to the tracker instead of a field here, and handleSubclasses also
		// delivers subclasses such as player deaths.
		tracker.registerAuraComponent(Events.subscribe(EntityDeathEvent.class, EventPriority.LOWEST).handleSubclasses()
				.filter(
						event -> event.getEntity().getUniqueId().equals(maybeEntity.get().getUniqueId())
				)
				.handler(
						event -> {
							// Cancellation is only checked on Paper, where the death event can be
							// cancelled by an earlier listener.
							if (ServerVersion.isPaper() && event.isCancelled())
								return;
							// The tracker's metadata is cloned so setting the trigger affects only
							// this execution.
							final SkillMetadata meta = tracker.getSkillMetadata().deepClone();
							meta.setTrigger(BukkitAdapter.adapt(getKiller(event)));
							// A charge is consumed, and revival considered, only when the skill
							// actually executed.
							if (tracker.executeAuraSkill(onDeathSkill, meta)) {
								tracker.consumeCharge();

								// Cancel the event if enabled, reviving the entity
								if (cancelEvent && ServerVersion.isPaper()) {
									LivingEntity dead = event.getEntity();
									ActiveMob am = MythicBukkit.inst().getMobManager().getMythicMobInstance(BukkitAdapter.adapt(dead));
									// Maximum health is the revive amount for entities that are
									// not Mythic mobs.
									double maxHealth = dead.getAttribute(BukkitAttribute.getAttribute("MAX_HEALTH")).getValue();
									event.setReviveHealth(resolveReviveHealth(am, maxHealth));
									event.setCancelled(true);
								}
							}
						}
				));
	}

	/**
	 * An uncancelled entity-damage cause wins: a projectile resolves to its living shooter, and a
	 * living damager resolves to itself. For example, a skeleton's arrow yields the skeleton,
	 * while an arrow with a non-living shooter falls back to the event's killer, which may be
	 * null.
	 */
	protected LivingEntity getKiller(EntityDeathEvent event) {
		EntityDamageEvent entityDamageEvent = event.getEntity().getLastDamageCause();
		if (entityDamageEvent != null && !entityDamageEvent.isCancelled() && entityDamageEvent instanceof EntityDamageByEntityEvent) {
			Entity damager = ((EntityDamageByEntityEvent) entityDamageEvent).getDamager();
			if (damager instanceof Projectile) {
				if (!(((Projectile) damager).getShooter() instanceof LivingEntity))
					return event.getEntity().getKiller();

				LivingEntity shooter = (LivingEntity) ((Projectile) damager).getShooter();
				if (shooter != null)
					return shooter;
			}

			if (damager instanceof LivingEntity) {
				return (LivingEntity) damager;
			}
		}
		return event.getEntity().getKiller();
	}

	// Uses the mob type's revive health for Mythic mobs, otherwise the fallback
	static double resolveReviveHealth(ActiveMob am, double fallbackHealth) {
		if (am != null) {
			return am.getType().getReviveHealth(am);
		} else {
			return fallbackHealth;
		}
	}

	@MythicAuraComponent(
			name = "ondeath",
			aliases = "ondead",
			description = "Triggers a skill when the aura holder dies"
	)
	public static class Factory implements AuraComponentFactory {
		private final AuraMechanic mechanic;
		private final String onDeathSkillName;

		/**
		 * Not final because it is filled in during the second pass; it stays empty when no skill
		 * name is configured.
		 */
		private Optional<Skill> onDeathSkill = Optional.empty();
		private final boolean cancelEvent;

		public Factory(AuraMechanic mechanic, MythicLineConfig mlc) {
			this.mechanic = mechanic;
			this.onDeathSkillName = mlc.getString(new String[]{
					"ondeathskill", "od"
			});
			// Revival is off unless one of these keys enables it.
			this.cancelEvent = mlc.getBoolean(new String[]{
					"cancelevent", "ce", "cancel"
			}, false);
			// Deferred so the skill name is looked up only after this constructor has returned.
			mechanic.getManager().queueSecondPass(() -> {
				if (this.onDeathSkillName != null) {
					this.onDeathSkill = mechanic.getManager().getSkill(this.mechanic.getFile(), this.mechanic, this.onDeathSkillName);
				}
			});
		}

		@Override
		public AuraComponent create(Aura.AuraTracker tracker) {
			// Each component receives the Optional held at creation time, so one created before
			// the second pass gets an empty skill.
			return new OnDeathAuraComponent(tracker, this.onDeathSkill, this.cancelEvent);
		}
	}
}
