/*
 * Removes players from a skill's execution audience and, optionally, from the audiences of other
 * mobs. Both entry points choose the players and pass them to removeFromAudience: they use the
 * audience resolver when one is configured, and otherwise the caster or target itself if it is a
 * player. Unless ignoreSkillAudience is set, that method strips the players' UUIDs from the
 * skill's audience state and copies the result onto the caster mob. It then removes the same UUIDs
 * from each active mob matched by the mobs targeter.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ExecutionAudienceState;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillAudience;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.SkillTargeter;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicFieldKeys;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@MythicMechanic(
		author = "Corvin",
		name = "removeFromAudience",
		aliases = { "removeaudience", "audienceremove" },
		description = "Removes players from the execution audience"
)
public class RemoveFromAudienceMechanic extends SkillMechanic implements INoTargetSkill, ITargetedEntitySkill {

	@MythicField(name = "audience", aliases = "a", description = "The audience resolver to use for selecting players to remove")
	private final SkillAudience audienceResolver;

	@MythicField(name = "mobs", aliases = "m", description = "Targeter expression to resolve mobs to apply the audience change to")
	private final SkillTargeter mobTargeter;

	@MythicField(name = "ignoreSkillAudience", aliases = "isa", description = "If true, skip modifying the skill's execution audience and only apply to the specified mobs", defValue = "false")
	private final boolean ignoreSkillAudience;

	public RemoveFromAudienceMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		this.target_creative = true;

		this.audienceResolver = mlc.getAudience(MythicFieldKeys.keys(getClass(), "audienceResolver"), null);

		String mobsStr = mlc.getString(MythicFieldKeys.keys(getClass(), "mobTargeter"), null);
		this.mobTargeter = (mobsStr != null && mobsStr.startsWith("@")) ? this.parseSkillTargeter(mobsStr) : null;

		this.ignoreSkillAudience = mlc.getBoolean(MythicFieldKeys.keys(getClass(), "ignoreSkillAudience"), false);

		// This only logs a configuration error. The mechanic is still built, and its casts succeed
		// without changing any audience.
		if (this.ignoreSkillAudience && this.mobTargeter == null) {
			MythicLogger.errorMechanicConfig(this, mlc,
					"ignoreSkillAudience=true with no 'mobs' targeter leaves nothing for this mechanic to act on.");
		}
	}

	@Override
	public SkillResult cast(SkillMetadata data) {
		if (this.audienceResolver != null) {
			// Resolve players via the audience system
			removeFromAudience(data, SkillAudience.getEffective(this.audienceResolver, data, data.getCaster().getEntity()));
		} else {
			// No audience resolver - default to caster themselves
			AbstractEntity caster = data.getCaster().getEntity();
			// A non-player caster with no resolver removes nobody, but the cast still reports
			// success.
			if (caster.isPlayer()) {
				removeFromAudience(data, Set.of(caster.asPlayer()));
			}
		}
		return SkillResult.SUCCESS;
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		// Here the cast target, not the caster, is the origin the resolver works from.
		if (this.audienceResolver != null) {
			// Resolve players via the audience system, using target as origin
			removeFromAudience(data, SkillAudience.getEffective(this.audienceResolver, data, target));
		} else {
			// No audience resolver - if target is a player, remove them
			if (target.isPlayer()) {
				removeFromAudience(data, Set.of(target.asPlayer()));
			}
		}
		return SkillResult.SUCCESS;
	}

	/**
	 * Removes the given players from the execution audience of the skill and the caster mob.
	 */
	private void removeFromAudience(SkillMetadata data, Collection<AbstractPlayer> players) {
		// Returns before the debug line, so an empty resolution is not logged.
		if (players == null || players.isEmpty()) return;

		// Collect affected UUIDs
		ArrayList<UUID> uuids = new ArrayList<>(players.size());
		for (AbstractPlayer player : players) {
			uuids.add(player.getUniqueId());
		}

		// Unless explicitly opted out, apply to skill audience and caster mob
		if (!this.ignoreSkillAudience) {
			// Remove from skill execution audience
			ExecutionAudienceState state = data.getExecutionAudienceState();
			state.removeAll(uuids);

			// If caster is a mob, also apply to the mob's audience
			ActiveMob am = this.resolveActiveMob(data);
			if (am != null) {
				// The caster mob receives the updated state, or null when the state holds no
				// value.
				this.getPlugin().getMobManager().applyMobAudience(am, state.get().orElse(null));
			}
		}

		// Evaluate mob targeter and remove from each mob's audience
		if (this.mobTargeter != null) {
			// Targets are evaluated on a deep clone so the mob targeter's results do not replace
			// the entity targets of the running skill.
			SkillMetadata targetData = data.deepClone();
			this.evaluateTargets(targetData, this.mobTargeter);

			Collection<AbstractEntity> entities = targetData.getEntityTargets();

			if (entities != null) {
				for (AbstractEntity entity : entities) {
					// Entities that are not active mobs are skipped silently.
					this.getPlugin().getMobManager().getActiveMob(entity.getUniqueId()).ifPresent(am -> {
						Set<UUID> mobAudience = am.getExecutionAudience();
						// Mobs with no audience set are skipped. The set is copied before the
						// removal so the mob's current set is not changed in place, and the new
						// set is then applied through the mob manager.
						if (mobAudience != null) {
							mobAudience = new HashSet<>(mobAudience);
							uuids.forEach(mobAudience::remove);
							this.getPlugin().getMobManager().applyMobAudience(am, mobAudience);
						}
					});
				}
			}
		}

		// The count is the number of players passed in, not how many were actually present in any
		// audience.
		MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Removed {0} players from execution audience", uuids.size());
	}
}
