/*
 * Attaches an aura to the target entity. While the aura runs it waits for that entity's death,
 * then runs the configured death skill with the killer as the trigger. Each successful run uses
 * one aura charge. The death skill name is read in the constructor, but it is looked up only in a
 * queued second pass, so it can name a skill defined later in the configuration. castAtEntity
 * builds a Tracker, which starts itself.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.IParentSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Optional;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;

@MythicMechanic(
	name = "ondeath",
	author = "Robin",
	description = "Applies an aura to the target that triggers a skill when they die",
	deprecated = true
)
public class OnDeathMechanic extends Aura implements ITargetedEntitySkill {

	protected Optional<Skill> onDeathSkill = Optional.empty();

	protected String onDeathSkillName;


	public OnDeathMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		// Clears the inherited cancelOnDeath flag whatever the line configures, since the target's
		// death is the very event this aura reacts to.
		this.cancelOnDeath = false;

		this.onDeathSkillName = mlc.getString(new String[] { "ondeathskill", "od" });

		this.getManager().queueSecondPass(() -> {
			if (this.onDeathSkillName != null) {
				// Stays an empty Optional if no name was configured.
				this.onDeathSkill = this.getManager().getSkill(file, this, this.onDeathSkillName);
			}
		});
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		new Tracker(data, target);
		return SkillResult.SUCCESS;
	}

	/**
	 * A projectile resolves to its living shooter. For example, an arrow shot by a skeleton yields
	 * the skeleton. A projectile whose shooter is not living, or a non-entity damage cause, falls
	 * back to the entity's recorded killer, which may be null.
	 */
	protected LivingEntity getKiller(EntityDeathEvent event) {
		EntityDamageEvent e = event.getEntity().getLastDamageCause();
		if (e != null && !e.isCancelled() && e instanceof EntityDamageByEntityEvent) {
			Entity damager = ((EntityDamageByEntityEvent) e).getDamager();
			if (damager instanceof Projectile) {

				// Shooter is not a living entity, fall back to the entity's recorded killer
				if (!(((Projectile) damager).getShooter() instanceof LivingEntity)) {
					return event.getEntity().getKiller();
				}

				LivingEntity shooter = (LivingEntity) ((Projectile) damager).getShooter();
				if (shooter != null && shooter instanceof LivingEntity) {
					return shooter;
				}
			}

			if (damager instanceof LivingEntity) {
				return (LivingEntity) damager;
			}
		}

		return event.getEntity().getKiller();
	}

	private class Tracker extends AuraTracker implements IParentSkill, Runnable {
		public Tracker(SkillMetadata data, AbstractEntity entity) {
			super(entity, data);
			this.start();
		}

		@Override
		public void auraStart() {
			registerAuraComponent(Events.subscribe(EntityDeathEvent.class)
					.handleSubclasses()
					.filter(event -> event.getEntity().getUniqueId().equals(entity.get().getUniqueId()))
					.handler(event -> {
						// On Paper the death event can be cancelled, and a cancelled death must
						// not fire the skill.
						if (ServerVersion.isPaper() && event.isCancelled()) return;

						// Works on a deep clone so that setting the trigger does not alter the
						// aura's shared metadata used by later deaths or the start skill.
						SkillMetadata meta = skillMetadata.deepClone();

						meta.setTrigger(BukkitAdapter.adapt((Entity) getKiller(event)));

						if (executeAuraSkill(onDeathSkill, meta)) {
							consumeCharge();
						}
					}));

			// The start skill runs only after the death listener is registered.
			executeAuraSkill(onStartSkill, skillMetadata);
		}
	}

}
