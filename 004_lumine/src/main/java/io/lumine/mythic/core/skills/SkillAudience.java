package io.lumine.mythic.core.skills;

import io.lumine.mythic.api.MythicPlugin;
import io.lumine.mythic.api.MythicProvider;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;

import java.util.Collection;

/**
 * Base class for resolving which players receive a skill's output for a given target.
 */
public abstract class SkillAudience {
	protected static MythicPlugin getPlugin() {
		return MythicProvider.get();
	}

	/**
	 * The line config is accepted so subclasses can parse their own options, but this constructor
	 * reads nothing from it.
	 */
	public SkillAudience(MythicLineConfig mlc) {

	}

	public abstract Collection<AbstractPlayer> get(SkillMetadata data, AbstractEntity target);
}
