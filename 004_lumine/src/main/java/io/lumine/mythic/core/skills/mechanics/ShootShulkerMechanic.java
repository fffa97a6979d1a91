/*
 * Fires a shulker bullet at a target entity through the SkillAdapter. The constructor reads
 * bounce, fromorigin and startyoffset. castAtEntity builds the launch origin from the metadata
 * origin plus the y offset, then passes the caster, target, origin and this mechanic to
 * shootShulkerBullet. The getters expose bounce and fromOrigin.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.SkillAdapter;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
		author = "rebuild",
		name = "shootshulkerbullet",
		aliases = "shootshulker",
		description = "Shoots a shulker bullet at the target entity"
)
public class ShootShulkerMechanic extends SkillMechanic implements ITargetedEntitySkill {
	protected Boolean bounce;
	protected Boolean fromOrigin;
	protected float startYOffset;

	public ShootShulkerMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);

		// Spawning the bullet creates a Bukkit entity, so the mechanic is restricted to
		// synchronous execution.
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

		this.bounce = mlc.getBoolean(new String[] { "bounce" }, false);
		this.fromOrigin = mlc.getBoolean(new String[] { "fromorigin", "fo" }, false);
		this.startYOffset = mlc.getFloat(new String[] { "startyoffset", "syo" }, 0.0f);
	}

	@Override
	public SkillResult castAtEntity(final SkillMetadata data, final AbstractEntity target) {
		if (target == null) {
			return SkillResult.INVALID_TARGET;
		}

		// Cloned so that the y offset is not written into the origin held by data.
		AbstractLocation origin = data.getOrigin().clone();

		if (this.startYOffset != 0.0F) {
			origin = origin.add(0.0D, this.startYOffset, 0.0D);
		}

		// Only a null target is rejected; once the adapter is called, SUCCESS is returned whatever
		// happens there.
		SkillAdapter.get().shootShulkerBullet(data.getCaster(), target, origin, this);
		return SkillResult.SUCCESS;
	}

	public Boolean getBounce() {
		return bounce;
	}

	public Boolean getFromOrigin() {
		return fromOrigin;
	}
}
