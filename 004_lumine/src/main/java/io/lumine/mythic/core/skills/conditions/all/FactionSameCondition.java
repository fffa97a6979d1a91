/*
 * Tests whether the caster and the target share a faction. When exactly one of them is a player,
 * the other's faction is looked up and the faction provider is asked whether the player belongs to
 * it. When both are players or both are not, both factions are looked up and compared as strings.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityComparisonCondition;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import java.util.Optional;

@MythicCondition(author = "Orvel", name = "samefaction", aliases = "factionsame", version = "4.9", description = "Tests if the target is in the same faction as the caster")
public class FactionSameCondition extends SkillCondition implements IEntityComparisonCondition {

	public FactionSameCondition(String line, MythicLineConfig mlc) {
		super(line);
	}

	@Override
	public boolean check(AbstractEntity entity, AbstractEntity target) {
		// The mixed cases ask the provider about the player's membership rather than comparing the
		// player's own faction string.
		if (entity.isPlayer() && !target.isPlayer()) {
			String f1 = this.getFaction(target);
			return this.getPlugin().getPlayerManager().getFactionProvider().isInFaction(entity.asPlayer(), f1);
		} else if (!entity.isPlayer() && target.isPlayer()) {
			String f1 = this.getFaction(entity);
			return this.getPlugin().getPlayerManager().getFactionProvider().isInFaction(target.asPlayer(), f1);
		} else {
			// Both sides go through getFaction here, so two entities without any faction both
			// yield "NONE" and count as the same faction.
			String f1 = this.getFaction(entity);
			String f2 = this.getFaction(target);
			MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "SameFaction {0} == {1}", f1, f2);
			return f1.equals(f2);
		}
	}

	/**
	 * Returns the literal "NONE" instead of null when a player has no provider faction, an entity
	 * is not an active mythic mob, or a mob has a null faction.
	 */
	private String getFaction(AbstractEntity entity) {
		String faction;
		if (entity.isPlayer()) {
			Optional<String> maybeFaction = this.getPlugin().getPlayerManager().getFactionProvider().getFaction(entity.getUniqueId());
			if (maybeFaction.isPresent()) {
				faction = maybeFaction.get();
			} else {
				faction = "NONE";
			}
		} else {
			ActiveMob am = this.getPlugin().getMobManager().getMythicMobInstance(entity);
			if (am == null) {
				faction = "NONE";
			} else {
				faction = am.getFaction() == null ? "NONE" : am.getFaction();
			}
		}

		return faction;
	}

}
