/*
 * Applies a timed aura to player targets that lets them fly, and switches them back when the aura
 * ends. The tracker saves whether the player could already fly when the aura starts and restores
 * that value when it stops.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
	author = "ExampleAuthor",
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
        // Targets that are not players get no tracker, but the cast still reports success.
        if (target.isPlayer()) new FlyMechanicTracker(target, data);
		return SkillResult.SUCCESS;
	}
	
	private class FlyMechanicTracker extends Aura.AuraTracker {

		private AbstractPlayer target;
		private boolean couldFly;
		
		public FlyMechanicTracker(AbstractEntity target, SkillMetadata data) {
			super(target, data);
			this.target = target.asPlayer();
			start();
		}

		@Override
		public void auraStart() {
			executeAuraSkill(onStartSkill, skillMetadata);

			couldFly = target.getAllowFlight();
			
			// Flight is allowed before flying is switched on, because Bukkit rejects
			// setFlying(true) for a player who may not fly.
			target.setAllowFlight(true);
			target.setFlying(true);
		}
		
		@Override
		public void auraStop() {
			// Flying stops first; only then is the saved permission restored, so a player who
			// could not fly before is not left in the air.
			target.setFlying(false);
			target.setAllowFlight(couldFly);
			executeAuraSkill(onEndSkill, skillMetadata);
		}
	}
}
