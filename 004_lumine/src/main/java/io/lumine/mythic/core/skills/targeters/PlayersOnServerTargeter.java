/*
 * Collects every player online at the moment of the call into a new list of adapted entities, and
 * ignores the skill metadata, so neither the caster nor its location affects the result.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.SkillExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Targets every player online.
 */
public class PlayersOnServerTargeter extends IEntitySelector {

	public PlayersOnServerTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
	}

	@Override
	public Collection<AbstractEntity> getEntities(SkillMetadata data) {
		final List<AbstractEntity> targets = new ArrayList<>();
		// An empty server gives an empty list, never null.
		for (Player player : Bukkit.getOnlinePlayers()) {
			targets.add(BukkitAdapter.adapt(player));
		}
		return targets;
	}
}
