/*
 * Lets a player fly for the lifetime of an aura and puts the earlier flight permission back
 * afterwards. castAtEntity builds a tracker, which starts itself. auraStart records whether the
 * player could already fly, then forces flight on; auraStop turns flying off and restores that
 * recorded permission. Both flight changes run on the player's region.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
	author = "ExampleDev",
	name = "fly",
	description = "Aura that enables flying on the target entity",
	deprecated = true
)
public class FlyMechanic extends Aura implements ITargetedEntitySkill {
	
	public FlyMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		// Non-players get no tracker, but the cast still reports success.
		if(target.isPlayer())
			new FlyMechanicTracker(target, data);
		
		return SkillResult.SUCCESS;
	}
	
	private class FlyMechanicTracker extends Aura.AuraTracker{

		private AbstractPlayer target;
		/**
		 * Set by the start task and read by the stop task; it stays false until the start task has
		 * run.
		 */
		private boolean couldFly;
		
		public FlyMechanicTracker(AbstractEntity target, SkillMetadata data) {
			super(target, data);
			this.target = target.asPlayer();
			this.start();
		}

		@Override
		public void auraStart() {
			executeAuraSkill(onStartSkill, skillMetadata);
			Schedulers.runOnRegion(target.getBukkitEntity(), () -> {
				couldFly = target.getAllowFlight();
				target.setAllowFlight(true);
				target.setFlying(true);
			});
		}
		
		@Override
		public void auraStop() {
			Schedulers.runOnRegion(target.getBukkitEntity(), () -> {
				target.setFlying(false);
				target.setAllowFlight(couldFly);
			});
			// The end skill is triggered here without waiting for the scheduled flight reset.
			executeAuraSkill(onEndSkill, skillMetadata);
		}
		
	}
}
