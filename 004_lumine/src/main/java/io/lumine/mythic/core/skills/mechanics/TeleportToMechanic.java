/*
 * Teleports a targeted entity to a location worked out on each cast. That location is the parsed
 * location targeter if there is one, and the skill's origin otherwise. The targeter string is
 * parsed in a second pass queued on the executor, so until that pass runs, `location` stays empty
 * and casts use the origin. The entity can keep its current yaw and pitch instead of taking the
 * rotation of the resolved location.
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
import io.lumine.mythic.core.skills.SkillTargeter;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Optional;

@MythicMechanic(author = "Ashijin", name = "teleportto", aliases = { "tpt", "teleportlocation", "tpl" }, description = "Teleports the target entity to a location")
public class TeleportToMechanic extends SkillMechanic implements ITargetedEntitySkill {

	@MythicField(name = "location", aliases = { "l" }, description = "A targeter giving the location to teleport to; the skill's origin if not set")
	protected Optional<SkillTargeter> location = Optional.empty();
	@MythicField(name = "sourceaslocation", aliases = { "sal" }, description = "Keeps the target's facing", defValue = "false")
	protected boolean keepFacing;

	public TeleportToMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
		final String strLocation = mlc.getString(new String[] { "location", "l" }, null);
		if (strLocation != null) {
			// Parsing waits for the executor's second pass. `ofNullable` means a targeter that
			// parses to null leaves `location` empty, so casts fall back to the origin.
			manager.queueSecondPass(() -> this.location = Optional.ofNullable(this.parseSkillTargeter(strLocation)));
		}
		// Any of the four keys can set this flag, and it defaults to false.
		this.keepFacing = mlc.getBoolean(new String[] { "keepfacing", "kf", "sourceaslocation", "sal" }, false);
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		// With a targeter set, the location comes from resolving it against this cast's metadata.
		// A null result is rejected below as INVALID_TARGET; it does not fall back to the origin.
		AbstractLocation to = this.location.isPresent()
				? this.getManager().getLocationTarget(this.location.get(), data)
				: data.getOrigin();
		if (to == null) return SkillResult.INVALID_TARGET;
		// The yaw and pitch written below land on this copy only, not on the location object that
		// the origin or the targeter returned.
		to = to.clone();
		if (this.keepFacing) {
			// Only the rotation comes from the target. For example, a target facing yaw 90 sent to
			// an origin with yaw 0 arrives at the origin's position still facing 90.
			to.setYaw(target.getLocation().getYaw());
			to.setPitch(target.getLocation().getPitch());
		}
		target.teleport(to);
		return SkillResult.SUCCESS;
	}
}
