/*
 * Base for selectors of the players who receive a skill's output. Subclasses answer get for given
 * metadata and a target. The static getEffective combines that answer, or all online players when
 * there is no audience, with the metadata's execution audience, if it has one. The constructor
 * ignores its config.
 */
package io.lumine.mythic.core.skills;

import io.lumine.mythic.api.MythicPlugin;
import io.lumine.mythic.api.MythicProvider;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.UUID;

public abstract class SkillAudience {
	protected static MythicPlugin getPlugin() {
		return MythicProvider.get();
	}

	public SkillAudience(MythicLineConfig mlc) {

	}

	public abstract Collection<AbstractPlayer> get(SkillMetadata data, AbstractEntity target);

	/**
	 * The players that see the output: the audience's players (everyone online with no audience),
	 * kept to the execution audience when the metadata has one.
	 */
	public static Collection<AbstractPlayer> getEffective(SkillAudience audience, SkillMetadata data, AbstractEntity target) {
		// A null audience means every online player from the bootstrap.
		Collection<AbstractPlayer> players = audience != null ? audience.get(data, target) : getPlugin().getBootstrap().getOnlinePlayers();
		// With no metadata or no execution audience, the players are returned unfiltered, as the
		// same collection.
		if (data == null || !data.hasExecutionAudience()) {
			return players;
		}
		// Keeps only players whose UUID is in the allowed set, in their original order. For
		// example, three audience players with one of their UUIDs allowed give a one-element list.
		final Set<UUID> allowed = data.getExecutionAudience().get();
		final Collection<AbstractPlayer> effective = new ArrayList<>();
		for (AbstractPlayer player : players) {
			if (allowed.contains(player.getUniqueId())) {
				effective.add(player);
			}
		}
		return effective;
	}
}
