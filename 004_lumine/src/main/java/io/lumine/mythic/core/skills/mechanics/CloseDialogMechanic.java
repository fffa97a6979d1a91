/*
 * Closes any open dialog for a player. With no target it acts on the caster; with a target it acts
 * on that entity. Both paths go through closeDialogFor, which checks that the server runs Paper
 * and that the entity is a player. It then closes the dialog and records the closure in
 * DialogTracker.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.entity.Player;

@MythicMechanic(
	name = "closeDialog",
	aliases = { "hideDialog" },
	premium = true,
	description = "Closes any open dialog for the target player"
)
public class CloseDialogMechanic extends SkillMechanic implements ITargetedEntitySkill, INoTargetSkill {

	public CloseDialogMechanic(SkillExecutor manager, File file, String line,
			MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
		// Along with the overrides at the end of the class, this lets creative-mode and spectator
		// players be targeted, so their dialogs can be closed too.
		this.target_creative = true;
	}

	@Override
	public SkillResult cast(SkillMetadata data) {
		return closeDialogFor(data.getCaster().getEntity());
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		return closeDialogFor(target);
	}

	private SkillResult closeDialogFor(AbstractEntity target) {
		// The server check comes first, so on a server that is not Paper even a valid player
		// yields INVALID_VERSION.
		if (!ServerVersion.isPaper())
			return SkillResult.INVALID_VERSION;

		if (!target.isPlayer())
			return SkillResult.INVALID_TARGET;

		Player player = (Player) target.getBukkitEntity();
		player.closeDialog();
		// The player is marked closed in DialogTracker right after the close call, keeping the
		// tracker's record in step with the player's dialog state.
		DialogTracker.markClosed(player.getUniqueId());
		return SkillResult.SUCCESS;
	}

	@Override
	public boolean getTargetsSpectators() {
		return true;
	}

	@Override
	public boolean getTargetsCreatives() {
		return true;
	}

}
