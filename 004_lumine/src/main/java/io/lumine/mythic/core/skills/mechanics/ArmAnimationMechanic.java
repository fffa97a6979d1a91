/*
 * Plays a main-hand swing for the caster, using the Paper player API when it can and a
 * version-specific effect handler otherwise. It has no target and always reports SUCCESS.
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
        name = "swingarm",
        aliases = {"armAnimation"},
        description = "Makes the caster swing their arm"
)
public class ArmAnimationMechanic extends SkillMechanic implements INoTargetSkill {

	public ArmAnimationMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		// Sets the thread-safety level to SYNC_ONLY for every instance. The value is fixed here
		// and not read from the config.
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
	}

	@Override
	public SkillResult cast(SkillMetadata data) {
		// On Paper a player caster uses the API swing; otherwise the
		// version-specific handler plays the effect on the caster entity.
		if(ServerVersion.isPaper() && data.getCaster().getEntity().isPlayer()) {
			Player player = BukkitAdapter.adapt(data.getCaster().getEntity().asPlayer());

			player.swingMainHand();
		} else {
			// Non-Paper servers and non-player casters both take this path, which passes the
			// abstract entity rather than a Bukkit Player.
			this.getPlugin().getVolatileCodeHandler().doEffectArmSwing(data.getCaster().getEntity());
		}


		return SkillResult.SUCCESS;
	}

}
