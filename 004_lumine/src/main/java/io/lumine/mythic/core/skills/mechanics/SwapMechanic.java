/*
 * Swaps the positions of the caster and one target by teleporting each one to the other's earlier
 * location. By default each one also takes the other's yaw and pitch; the keep flags restore an
 * entity's own facing. A caster with no entity, or a target that is the caster itself, gives
 * INVALID_TARGET.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(author = "Ashijin", name = "swap", aliases = { "swaplocations" }, description = "Swaps the locations of the caster and the target")
public class SwapMechanic extends SkillMechanic implements ITargetedEntitySkill {

	@MythicField(name = "keepcasterfacing", aliases = { "kcf" }, description = "The caster keeps its facing", defValue = "false")
	protected boolean keepCasterFacing;
	@MythicField(name = "keeptargetfacing", aliases = { "ktf" }, description = "The target keeps its facing", defValue = "false")
	protected boolean keepTargetFacing;

	public SwapMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
		this.keepCasterFacing = mlc.getBoolean(new String[] { "keepcasterfacing", "kcf" }, false);
		this.keepTargetFacing = mlc.getBoolean(new String[] { "keeptargetfacing", "ktf" }, false);
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		final AbstractEntity caster = data.getCaster().getEntity();
		// Comparing unique ids stops a caster that targets itself from swapping places with
		// itself.
		if (caster == null || caster.getUniqueId().equals(target.getUniqueId())) return SkillResult.INVALID_TARGET;

		// Both positions are taken before the first teleport, so moving the caster cannot change
		// where the target is sent.
		final AbstractLocation casterLocation = caster.getLocation().clone();
		final AbstractLocation targetLocation = target.getLocation().clone();

		// Each destination starts as the other entity's location and carries its facing unless a
		// keep flag overrides it.
		final AbstractLocation casterTo = targetLocation.clone();
		final AbstractLocation targetTo = casterLocation.clone();
		if (this.keepCasterFacing) {
			casterTo.setYaw(casterLocation.getYaw());
			casterTo.setPitch(casterLocation.getPitch());
		}
		if (this.keepTargetFacing) {
			targetTo.setYaw(targetLocation.getYaw());
			targetTo.setPitch(targetLocation.getPitch());
		}
		// The caster moves first, then the target, and SUCCESS is returned after both calls.
		caster.teleport(casterTo);
		target.teleport(targetTo);
		return SkillResult.SUCCESS;
	}
}
