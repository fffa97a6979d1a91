/*
 * Tests whether the target belongs to a configured faction, resolving the faction placeholder
 * against the target on each check. Players are checked through the player manager's faction
 * provider. Other entities must be active mythic mobs that carry a faction equal to the resolved
 * name.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

@MythicCondition(author = "Orvel", name = "faction", aliases = {}, version = "4.9", description = "Tests the target's faction")
public class FactionCondition extends SkillCondition implements IEntityCondition {

	@MythicField(
			name = "faction",
			aliases = "f",
			description = "The faction to check"
	)
	private final PlaceholderString faction;

	public FactionCondition(String line, MythicLineConfig mlc) {
		super(line);
		// Falls back to the condition's inline value when no faction option is given.
		faction = mlc.getPlaceholderString(new String[]{"faction", "f"}, conditionVar);
	}

    @Override
	public boolean check(AbstractEntity target) {
		// The placeholder is resolved for the target, so the faction name can vary per entity.
		String f = faction.get(target);
		if (target.isPlayer())
			return this.getPlugin().getPlayerManager().getFactionProvider().isInFaction(target.asPlayer(), f);

		ActiveMob am = MythicBukkit.inst().getMobManager().getMythicMobInstance(target);
		// Entities that are not active mythic mobs, or mobs without a faction, never match.
		if (am == null) return false;
		if (!am.hasFaction()) return false;
		return am.getFaction().equals(f);
	}
}
