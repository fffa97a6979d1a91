/*
 * Resolves target.threat to the threat the target holds in the caster's threat table. The table is
 * read only when the caster is an active Mythic mob.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder = "target.threat")
public class TargetThreatPlaceholder extends EntityNumericPlaceholder implements MetaTargetPlaceholder {

	public TargetThreatPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
		super(manager, config);
	}

	@Override
	public String apply(PlaceholderMeta placeholderMeta, AbstractEntity target, String args) {
		if (placeholderMeta.getCaster() instanceof ActiveMob am) {
			// Mobs without a threat table and casters that are not mobs both return the same text
			// marker instead of a number.
			if (!am.hasThreatTable()) return "[No Threat Table]";

			ActiveMob.ThreatTable tt = am.getThreatTable();
			return format(tt.getThreat(target));
		}

		return "[No Threat Table]";
	}
}
