/*
 * Jolts a player's view by a random pitch and yaw change scaled by a recoil strength. The
 * constructor parses the random ranges and the stance multipliers once, and castAtEntity draws new
 * values on every cast and hands the deltas to the entity handler.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.bukkit.utils.numbers.RandomFloat;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.entity.Player;

@MythicMechanic(author = "Mechanist",
		version = "4.10",
		name = "recoil",
		aliases = {
				"effect:recoil",
				"e:recoil"},
		description = "Causes the player's screen to recoil")
public class RecoilEffect extends SkillMechanic implements ITargetedEntitySkill {
	@MythicField(name = "duration", aliases = "d", version = "4.8", description = "How long the effect should last")
	private PlaceholderFloat recoil;

	// Random ranges parsed from strings such as the default -10to10; a fresh value is drawn on
	// each cast.
	private RandomFloat pitchMod, yawMod;
	// Multipliers for the sneaking and sprinting stances, applied to pitch only.
	private float sneakingMod, sprintingMod;

	public RecoilEffect(SkillExecutor manager, File file, String string, MythicLineConfig mlc) {
		super(manager, file, string, mlc);
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

		this.recoil = mlc.getPlaceholderFloat(new String[]{"recoil", "r"}, 1, new String[0]);
		String pitchMod = mlc.getString(new String[]{"pitch", "p"}, "-10to10");
		String yawMod = mlc.getString(new String[]{"yaw", "y"}, "-0.25to0.25");
		this.sneakingMod = mlc.getFloat(new String[]{"sneaking", "sn"}, .75f);
		this.sprintingMod = mlc.getFloat(new String[]{"sprinting", "sp"}, 1.25f);

		this.pitchMod = new RandomFloat(pitchMod);
		this.yawMod = new RandomFloat(yawMod);
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		// Only players can be targeted; any other entity yields INVALID_TARGET.
		if (!target.isPlayer()) return SkillResult.INVALID_TARGET;

		final Player player = (Player) target.getBukkitEntity();
		final float currentPitch = target.getLocation().getPitch();
		final float currentYaw = target.getLocation().getYaw();

		float pitchDelta = pitchMod.get();
		float yawDelta = yawMod.get();

		// Sneaking takes precedence over sprinting, and only pitch is scaled: a rolled pitch of 8
		// while sneaking becomes 6.
		if (player.isSneaking()) pitchDelta *= sneakingMod;
		else if (player.isSprinting()) pitchDelta *= sprintingMod;

		float recoilValue = recoil.get(data);
		// Recoil multiplies both deltas: with recoil 2, a pitch of 6 becomes 12 and a yaw of 0.2
		// becomes 0.4.
		pitchDelta = pitchDelta * recoilValue;
		yawDelta = yawDelta * recoilValue;

		this.getPlugin().getVolatileCodeHandler().getEntityHandler().setPlayerRotation(target.asPlayer(), yawDelta, pitchDelta, true);

		return SkillResult.SUCCESS;
	}
}
