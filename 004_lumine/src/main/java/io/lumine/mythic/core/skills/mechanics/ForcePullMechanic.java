/*
 * Teleports each target to the caster's position, optionally scattered. A horizontal spread picks
 * separate x and z offsets, and a vertical spread lifts the landing point. The target keeps its
 * own yaw and pitch. Both spreads are placeholders resolved per target when the mechanic is cast,
 * and the mechanic runs only on the main thread.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.concurrent.ThreadLocalRandom;

@MythicMechanic(author = "Ashijin", name = "forcepull", description = "Teleports the target entity to the caster")
public class ForcePullMechanic extends SkillMechanic implements ITargetedEntitySkill {

	@MythicField(name = "spread", aliases = { "s" }, description = "How far from the caster the target may land", defValue = "0")
	protected PlaceholderDouble spread;
	@MythicField(name = "vspread", aliases = { "vs" }, description = "How far above or below the caster the target may land", defValue = "0")
	protected PlaceholderDouble vSpread;

	public ForcePullMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
		this.spread = mlc.getPlaceholderDouble(new String[] { "spread", "s" }, 0D);
		this.vSpread = mlc.getPlaceholderDouble(new String[] { "vspread", "vs" }, 0D);
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		// The offsets are added to a clone, so the location the caster returned is left as it was.
		final AbstractLocation location = data.getCaster().getLocation().clone();
		final double spread = this.spread.get(data, target);
		final double vSpread = this.vSpread.get(data, target);
		final ThreadLocalRandom random = ThreadLocalRandom.current();
		// nextDouble needs its lower bound below its upper bound, so a spread of zero or less
		// skips scattering; with spread 2, each of x and z lands in [-2, 2).
		if (spread > 0) {
			location.add(random.nextDouble(-spread, spread), 0, random.nextDouble(-spread, spread));
		}
		// Vertical scatter only raises the point: vspread 3 gives a lift in [0, 3), never a point
		// below the caster.
		if (vSpread > 0) {
			location.add(0, random.nextDouble(0, vSpread), 0);
		}
		// Copying the target's yaw and pitch means the pull never turns the target to the caster's
		// facing.
		location.setYaw(target.getLocation().getYaw());
		location.setPitch(target.getLocation().getPitch());
		target.teleport(location);
		return SkillResult.SUCCESS;
	}
}
