/*
 * Puts a player's item cooldown group, named by a namespaced key, on cooldown for a number of
 * ticks. Both the key and the length are resolved per cast from placeholders.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDuration;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(author = "Kestrel", name = "setItemGroupCooldown", description = "Sets the cooldown on an item group for the target player")
public class SetItemGroupCooldownMechanic extends SkillMechanic implements ITargetedEntitySkill {
	protected PlaceholderString namespacedKey;
	protected PlaceholderDuration ticks;

	public SetItemGroupCooldownMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		// The mechanic is marked to run only on the main thread.
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

		// The default key is minecraft:item_group, and the default length is 20 ticks, which is
		// one second at the normal 20 ticks per second.
		this.namespacedKey = mlc.getPlaceholderString(new String[]{"key", "k", "group", "g"}, "minecraft:item_group");
		this.ticks = mlc.getPlaceholderDuration(new String[]{"ticks", "t"}, DurationUnit.TICKS, "20");
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		// Any entity that is not a player gives INVALID_TARGET, and nothing changes.
		if (!target.isPlayer()) return SkillResult.INVALID_TARGET;
		target.asPlayer().setItemGroupCooldown(this.namespacedKey.get(data, target), this.ticks.get(data, target).getTicks());
		return SkillResult.SUCCESS;
	}
}
