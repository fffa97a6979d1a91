/*
 * Picks one entity from the casting mob's threat table by drawing a random index into all of its
 * targets. Non-mob casters get an empty set, and so do mobs without a threat table, which also log
 * a configuration error.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.HashSet;

@MythicTargeter(
	author = "Torvane",
	name = "ThreatTableRandomTarget",
	aliases = {"RandomThreatTarget", "RTT"},
	description = "Targets a random entity on the casting mob's Threat Table"
)
public class ThreatTableRandomTargeter extends IEntitySelector {

	public ThreatTableRandomTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
	}

	@Override
	public Collection<AbstractEntity> getEntities(SkillMetadata data) {

		HashSet<AbstractEntity> targets = new HashSet<>();
		if (!(data.getCaster() instanceof ActiveMob)) return targets;
		ActiveMob am = (ActiveMob) data.getCaster();

		if (am.hasThreatTable()) {
			// A single entry is taken as the top threat holder without drawing a number; an empty
			// table adds nothing.
			if (am.getThreatTable().size() == 1)
				targets.add(am.getThreatTable().getTopThreatHolder());
			else if (am.getThreatTable().size() > 1) {
				// r indexes the array copy of all targets, so it must fall between 0 and size
				// minus 1; for example, a table of 3 allows indexes 0 to 2.
				int r = Numbers.randomInt(am.getThreatTable().size());
				targets.add((AbstractEntity) am.getThreatTable().getAllThreatTargets().toArray()[r]);
			}
		}
		else {
			MythicLogger.errorTargeterConfig(this, config, "ThreatTable targeters are only available on mobs with Options.UseThreatTable set to True!.");
		}

		return targets;
	}
}
