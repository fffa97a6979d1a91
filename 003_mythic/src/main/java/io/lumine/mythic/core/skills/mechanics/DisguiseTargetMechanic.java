/*
 * Disguises each targeted entity through LibsDisguises, resolving the disguise string against that
 * target so placeholders can depend on it. The resolved string is logged at the mechanic debug
 * level and turned into a disguise with getDisguise. The audience is worked out relative to the
 * caster, not the target. With no audience configured and no execution audience, everyone sees the
 * disguise; otherwise only the audience players do. MISSING_COMPATIBILITY is returned when
 * LibsDisguises is not loaded.
 */
package io.lumine.mythic.core.skills.mechanics;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.compatibility.CompatibilityManager;
import io.lumine.mythic.core.logging.MythicLogger;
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

@MythicMechanic(author = "Velkaro", name = "disguiseTarget",
		description = "Disguises the target entity")
public class DisguiseTargetMechanic extends SkillMechanic implements ITargetedEntitySkill {
	@MythicField(name = "audience",
			description = "The audience of the disguise")
	protected SkillAudience audience;

	@MythicField(name = "disguise",
			aliases = {"type", "d"},
			description = "The disguise to set",
			defValue = "player Velkaro")
	protected PlaceholderString disguise;

	public DisguiseTargetMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

		// A null audience is the value castAtEntity checks to apply the disguise for everyone.
		this.audience = mlc.getAudience("audience", null);
		this.disguise = mlc.getPlaceholderString(new String[] {"type", "disguise", "d"}, "player Velkaro");
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		if (CompatibilityManager.LibsDisguises != null) {
			// Resolving with the target lets the same skill line give each target a different
			// disguise.
			String dstring = disguise.get(data, target);
			MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Disguising {0} as {1}", target.getName(), dstring);

			// Unlike the caster-based disguise mechanics, this one builds the disguise with
			// getDisguise rather than getParsedDisguise.
			Disguise d = CompatibilityManager.LibsDisguises.getDisguise(dstring);
			Entity entity = target.getBukkitEntity();

			// The effective audience is computed from the caster's entity, so who sees the
			// disguise follows the caster even though the target is the one disguised.
			Collection<AbstractPlayer> audience = SkillAudience.getEffective(this.audience,
					data,
					data.getCaster().getEntity());

			if (this.audience == null && !data.hasExecutionAudience()) {
				DisguiseAPI.disguiseEntity(entity, d);
			} else {
				Collection<Player> pa = Lists.newArrayList();
				// The audience is already typed as players, so each entry is added to the list
				// directly without a player check.
				for (AbstractPlayer ae : audience) {
					pa.add((Player) ae.getBukkitEntity());
				}
				DisguiseAPI.disguiseToPlayers(entity, d, pa);
			}

			return SkillResult.SUCCESS;
		}
		return SkillResult.MISSING_COMPATIBILITY;
	}
}
