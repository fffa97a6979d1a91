/*
 * Swings the caster's off hand through the Paper player API. On other servers it does nothing, and
 * every path returns SUCCESS.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.entity.Player;

@MythicMechanic(
        author = "sampledev",
        name = "swingOffhand",
        description = "Makes the caster swing their offhand"
)
public class ArmAnimationOffhandMechanic extends SkillMechanic implements INoTargetSkill {

	public ArmAnimationOffhandMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		// SYNC_ONLY is set unconditionally, as in the main-hand swing mechanic.
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
	}

	@Override
	public SkillResult cast(SkillMetadata data) {
		if(ServerVersion.isPaper()) {
			// Unlike the main-hand mechanic, there is no isPlayer check first. The null check
			// below is what stops the swing when the adapter returns no Player.
			Player player = BukkitAdapter.adapt(data.getCaster().getEntity().asPlayer());

			if(player != null) {
				player.swingOffHand();
			}
		}

		return SkillResult.SUCCESS;
	}

}
