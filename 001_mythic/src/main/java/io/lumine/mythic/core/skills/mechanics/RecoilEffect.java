/*
 * Turns a targeted player's view by a pitch and yaw delta. The deltas, recoil scale and stance
 * modifiers are evaluated from placeholders on the calling thread. A task on the player's region
 * then checks stance and applies the scaled rotation through the volatile entity handler.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.entity.Player;

@MythicMechanic(
		author = "Kestrel",
		version = "4.10",
		name = "recoil",
		aliases = {
				"effect:recoil",
				"e:recoil"
		},
		description = "Causes the player's screen to recoil"
)
public class RecoilEffect extends SkillMechanic implements ITargetedEntitySkill {

	@MythicField(
			name = "duration",
			aliases = "d",
			version = "4.8",
			description = "How long the effect should last"
	)
	private PlaceholderFloat recoil;
	private PlaceholderFloat pitchMod;
	private PlaceholderFloat yawMod;
	private PlaceholderFloat sneakingMod;
	private PlaceholderFloat sprintingMod;

	public RecoilEffect(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

		this.recoil = mlc.getPlaceholderFloat(new String[]{"recoil", "r"}, 1.0F);
		// Pitch and yaw defaults are range text rather than single numbers.
		this.pitchMod = mlc.getPlaceholderFloat(new String[]{"pitch", "p"}, "-10to10");
		this.yawMod = mlc.getPlaceholderFloat(new String[]{"yaw", "y"}, "-0.25to0.25");
		this.sneakingMod = mlc.getPlaceholderFloat(new String[]{"sneaking", "sn"}, 0.75f);
		this.sprintingMod = mlc.getPlaceholderFloat(new String[]{"sprinting", "sp"}, 1.25f);
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		// Non-player targets are rejected before any value is evaluated.
		if (!target.isPlayer()) return SkillResult.INVALID_TARGET;

		Player player = (Player) target.getBukkitEntity();
		float basePitch = target.getLocation().getPitch();
		float baseYaw = target.getLocation().getYaw();

		// Evaluated here, before scheduling, so the task uses the numbers from this cast.
		float basePitchDelta = pitchMod.get(data);
		float baseYawDelta = yawMod.get(data);
		float recoilValue = this.recoil.get(data);
		float sneakingMod = this.sneakingMod.get(data);
		float sprintingMod = this.sprintingMod.get(data);

		Schedulers.runOnRegion(player, () -> {
			float pitchDelta = basePitchDelta;
			float yawDelta = baseYawDelta;

			// Sneaking takes priority; the sprint modifier applies only when not sneaking, and
			// neither changes yaw. Example: pitch 8, sprinting 1.25, recoil 2 gives 20, and yaw
			// 0.2 becomes 0.4.
			if (player.isSneaking()) pitchDelta *= sneakingMod;
			else if (player.isSprinting()) pitchDelta *= sprintingMod;

			pitchDelta *= recoilValue;
			yawDelta *= recoilValue;

			// The deltas are passed yaw first, then pitch.
			getPlugin().getVolatileCodeHandler().getEntityHandler().setPlayerRotation(target.asPlayer(), yawDelta, pitchDelta, true);
		});
		// Returns as soon as the task is scheduled, before the rotation is applied.
		return SkillResult.SUCCESS;
	}
}
