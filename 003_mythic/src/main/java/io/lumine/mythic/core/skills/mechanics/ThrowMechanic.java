/*
 * Launches the target entity away from a chosen point and, if enabled, fires the
 * thrown-by-mechanic trigger on that entity when it is an active mythic mob. The constructor reads
 * the options into placeholders, and castAtEntity resolves them against the current skill metadata
 * and target on each cast. The strengths go to the platform adapter's throwSkill, and the velocity
 * it returns is packed into the trigger metadata. The trigger itself runs later, on the scheduler
 * tied to the target entity.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.adapters.SkillAdapter;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderBoolean;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythic.core.skills.triggers.meta.ThrownMetadata;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(author = "Tamsvel", name = "throw", description = "Throws the target entity")
public class ThrowMechanic extends SkillMechanic implements ITargetedEntitySkill {

	protected PlaceholderFloat velocity;
	protected PlaceholderFloat velocityY;
	private PlaceholderBoolean fromOrigin;
	private PlaceholderBoolean triggers;

	public ThrowMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);

		// Both strengths default to 1 and are divided by 10 before reaching the adapter, so the
		// default throw passes 0.1 horizontally and 0.1 vertically.
		this.velocity = mlc.getPlaceholderFloat(new String[] { "velocity", "v" }, 1);
		this.velocityY = mlc.getPlaceholderFloat(new String[] { "velocityy", "yvelocity", "vy", "yv" }, 1);
		this.fromOrigin = mlc.getPlaceholderBoolean(new String[] { "fromorigin", "fo"}, false);
		this.triggers = mlc.getPlaceholderBoolean(new String[] { "triggers", "t"}, true);
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		float throwStrength = this.velocity.get(data, target);
		float throwStrengthY = this.velocityY.get(data, target);
		var o = fromOrigin.get(data, target) ? data.getOrigin() : data.getCaster().getLocation();

		// The division is done in float, so a configured velocity of 5 becomes 0.5 and a velocity
		// of 3 becomes 0.3.
		var appliedVelocity = SkillAdapter.get().throwSkill(o, target, throwStrength/10, throwStrengthY/10);

		if (triggers.get(data, target)) {
			ActiveMob thrownMob = getPlugin().getMobManager().getMythicMobInstance(target);
			if (thrownMob != null) {
				// The trigger metadata keeps the unscaled configured strengths alongside the
				// velocity the adapter actually applied.
				var meta = new ThrownMetadata(data.getCaster().getEntity(), appliedVelocity, throwStrength, throwStrengthY);
				var triggerData = getPlugin().getSkillManager().getEventBus().buildSkillMetadata(SkillTriggers.THROWN_BY_MECHANIC, meta, thrownMob, data.getCaster().getEntity(), thrownMob.getLocation(), true);
				// The trigger metadata is built immediately, but processing is deferred onto the
				// target's own scheduler rather than run inline.
				Schedulers.of(target.getBukkitEntity()).run(() -> {
					getPlugin().getSkillManager().getEventBus().processTriggerMechanics(triggerData, meta);
				});
			}
		}
		// SUCCESS is returned even when triggers are off or the target is not an active mob.
		return SkillResult.SUCCESS;
	}
}
