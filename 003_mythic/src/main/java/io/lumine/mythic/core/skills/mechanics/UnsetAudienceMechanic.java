/*
 * Clears execution audience restrictions in two places. Unless ignoreSkillAudience is set, it
 * clears the running skill's audience state and removes the audience from the mob resolved from
 * the metadata. If a mobs targeter is configured, it also removes the audience from every active
 * mob that targeter finds. Both the no-target and the entity-target entry points run the same
 * routine, and the entity passed in is not used.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.SkillTargeter;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicFieldKeys;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Collection;

@MythicMechanic(author = "Korrowin", name = "unsetAudience", aliases = { "clearaudience", "audienceclear" }, description = "Clears the execution audience restriction")
public class UnsetAudienceMechanic extends SkillMechanic implements INoTargetSkill, ITargetedEntitySkill {


	@MythicField(name = "mobs", aliases = { "m" },
			description = "Targeter expression to resolve mobs to clear the audience on")
	private final SkillTargeter mobTargeter;

	@MythicField(name = "ignoreSkillAudience", aliases = { "isa" },
			description = "If true, skip clearing the skill's execution audience and only clear on the specified mobs",
			defValue = "false")
	private final boolean ignoreSkillAudience;

	public UnsetAudienceMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		this.target_creative = true;

		String mobsStr = mlc.getString(MythicFieldKeys.keys(getClass(), "mobTargeter"), null);
		// Only a value beginning with "@" is parsed as a targeter. Anything else leaves
		// mobTargeter null, and the mobs option does nothing.
		this.mobTargeter = mobsStr != null && mobsStr.startsWith("@") ? parseSkillTargeter(mobsStr) : null;

		this.ignoreSkillAudience = mlc.getBoolean(MythicFieldKeys.keys(getClass(), "ignoreSkillAudience"), false);

		// The combination is reported as a config error, but the mechanic is still built and will
		// then only log debug output.
		if (this.ignoreSkillAudience && mobTargeter == null) {
			MythicLogger.errorMechanicConfig(this, mlc, "ignoreSkillAudience=true with no 'mobs' targeter leaves nothing for this mechanic to act on.");
		}
	}

	@Override
	public SkillResult cast(SkillMetadata data) {
		return unsetAudience(data);
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		// The target is ignored, so an entity-targeted cast repeats the same clear once for each
		// target.
		return unsetAudience(data);
	}

	private SkillResult unsetAudience(SkillMetadata data) {
		// Clear the skill's execution audience state
		if (!this.ignoreSkillAudience) {
			var state = data.getExecutionAudienceState();
			state.clear();

			ActiveMob am = resolveActiveMob(data);
			if (am != null) {
				// Passing null to applyMobAudience removes the mob's audience.
				this.getPlugin().getMobManager().applyMobAudience(am, null);
			}
		}

		// Also clear on resolved targeter mobs
		if (this.mobTargeter != null) {
			// A deep clone is used so that evaluating the mobs targeter does not overwrite the
			// running skill's own targets.
			SkillMetadata targetData = data.deepClone();
			this.evaluateTargets(targetData, this.mobTargeter);

			Collection<AbstractEntity> entities = targetData.getEntityTargets();

			// Entities that are not active mobs are skipped.
			if (entities != null) {
				for (AbstractEntity entity : entities) {
					this.getPlugin().getMobManager().getActiveMob(entity.getUniqueId())
							.ifPresent(mob -> this.getPlugin().getMobManager().applyMobAudience(mob, null));
				}
			}
		}

		MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Cleared execution audience restriction");

		// SUCCESS is returned even when nothing was cleared.
		return SkillResult.SUCCESS;
	}
}
