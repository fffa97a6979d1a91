/*
 * Disguises the caster through LibsDisguises, using a placeholder string resolved for the cast and
 * parsed into a disguise. If the skill has neither a configured audience nor an execution
 * audience, the disguise goes to every viewer. Otherwise it goes only to the players in the
 * effective audience. MISSING_COMPATIBILITY is returned when LibsDisguises is not loaded.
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

@MythicMechanic(author = "Velkaro", name = "disguise",
		description = "Disguises the target entity")
public class DisguiseMechanic extends SkillMechanic implements INoTargetSkill {
	@MythicField(name = "audience",
			description = "The audience of the disguise")
	protected SkillAudience audience;

	@MythicField(name = "disguise",
			aliases = {"type", "d"},
			description = "The disguise to set",
			defValue = "player Velkaro")
	protected PlaceholderString disguise;

	public DisguiseMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

		// Leaving audience unset, which is stored as null, is what later selects the disguise that
		// everyone sees.
		this.audience = mlc.getAudience("audience", null);
		this.disguise = mlc.getPlaceholderString(new String[] {"type", "disguise", "d"}, "player Velkaro");
	}

	@Override
	public SkillResult cast(SkillMetadata data) {
		if (CompatibilityManager.LibsDisguises != null) {
			// Placeholders are resolved against the cast alone, with no target, before the
			// compatibility layer parses the string.
			Disguise d = CompatibilityManager.LibsDisguises.getParsedDisguise(disguise.get(data));
			Entity entity = data.getCaster().getEntity().getBukkitEntity();

			Collection<AbstractPlayer> audience = SkillAudience.getEffective(this.audience,
					data,
					data.getCaster().getEntity());

			// Either a configured audience or an execution audience on the skill is enough to
			// route the disguise to chosen players only.
			if (this.audience == null && !data.hasExecutionAudience()) {
				DisguiseAPI.disguiseEntity(entity, d);
			} else {
				Collection<Player> pa = Lists.newArrayList();
				for (AbstractEntity ae : audience) {
					// Only player entries are kept, since disguiseToPlayers takes Bukkit players;
					// an audience with none produces an empty list.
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
