/*
 * Disguises the caster through LibsDisguises, using a disguise string whose placeholders are
 * resolved for the cast. With no audience configured and no execution audience, the disguise is
 * applied for everyone. Otherwise it is shown only to the players in the effective audience. If
 * LibsDisguises is not loaded, nothing is changed and MISSING_COMPATIBILITY is returned.
 */
package io.lumine.mythic.core.skills.mechanics;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.compatibility.CompatibilityManager;
import io.lumine.mythic.core.skills.SkillAudience;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Collection;

import me.libraryaddict.disguise.DisguiseAPI;
import me.libraryaddict.disguise.disguisetypes.Disguise;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

@MythicMechanic(author = "Velkaro", name = "disguiseAsBlock",
		description = "Disguises the target entity")
public class DisguiseAsBlockMechanic extends SkillMechanic implements INoTargetSkill {
	@MythicField(name = "audience",
			description = "The target audience for the disguise.")
	protected SkillAudience audience;

	@MythicField(name = "disguise",
			aliases = {"type", "d"},
			defValue = "player Velkaro",
			description = "The disguise to apply.")
	protected PlaceholderString disguise;

	public DisguiseAsBlockMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

		// A null audience is what cast checks for to decide that the disguise is visible to
		// everyone.
		this.audience = mlc.getAudience("audience", null);
		this.disguise = mlc.getPlaceholderString(new String[] {"type", "disguise", "d"}, "player Velkaro");
	}

	@Override
	public SkillResult cast(SkillMetadata data) {
		if (CompatibilityManager.LibsDisguises != null) {
			// The string is resolved without a target, since the caster is the one disguised, and
			// is then parsed by the compatibility layer.
			Disguise d = CompatibilityManager.LibsDisguises.getParsedDisguise(disguise.get(data));
			Entity entity = data.getCaster().getEntity().getBukkitEntity();

			Collection<AbstractPlayer> audience = SkillAudience.getEffective(this.audience,
					data,
					data.getCaster().getEntity());

			// The audience collection is always built but is used only in the else branch, where
			// an execution audience on its own is enough to switch to per-player display.
			if (this.audience == null && !data.hasExecutionAudience()) {
				DisguiseAPI.disguiseEntity(entity, d);
			} else {
				Collection<Player> pa = Lists.newArrayList();
				for (AbstractEntity ae : audience) {
					// Non-player entries are dropped, so an audience with no players leaves an
					// empty list for disguiseToPlayers.
					if (ae.isPlayer()) {
						pa.add((Player) ae.getBukkitEntity());
					}
				}
				DisguiseAPI.disguiseToPlayers(entity, d, pa);
			}

			return SkillResult.SUCCESS;
		}
		return SkillResult.MISSING_COMPATIBILITY;
	}
}
