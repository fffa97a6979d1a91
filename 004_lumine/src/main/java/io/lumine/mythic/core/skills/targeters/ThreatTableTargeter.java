/*
 * Returns every entity on the casting mob's threat table. Non-mob casters get an empty set, and
 * mobs without a threat table get an empty set plus a logged configuration error.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.HashSet;

@MythicTargeter(
	author = "Torvane",
	name = "ThreatTable",
	aliases = {"ThreatTargets", "TT"},
	description = "Targets every entity on the casting mob's Threat Table"
)
public class ThreatTableTargeter extends IEntitySelector {

	public ThreatTableTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
	}

	@Override
	public Collection<AbstractEntity> getEntities(SkillMetadata data) {

		HashSet<AbstractEntity> targets = new HashSet<>();
		// Non-mob casters return before the threat-table check, so they never trigger the error.
		if (!(data.getCaster() instanceof ActiveMob)) return targets;
		ActiveMob am = (ActiveMob) data.getCaster();
		
		if (am.hasThreatTable()) {
			// Every entry is added without filtering by type, unlike the players-only threat table
			// targeter; the hash set merges duplicates.
			for (AbstractEntity le : am.getThreatTable().getAllThreatTargets())
				targets.add(le);
		}
		else {
			MythicLogger.errorTargeterConfig(this, config, "ThreatTable targeters are only available on mobs with Options.UseThreatTable set to True!.");
		}

		return targets;
	}
}
