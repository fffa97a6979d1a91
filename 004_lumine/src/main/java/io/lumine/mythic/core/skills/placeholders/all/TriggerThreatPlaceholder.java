/*
 * Resolves trigger.threat to the threat the skill's trigger holds in the caster's threat table,
 * but only when the caster is an active Mythic mob.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.types.MetaPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder = "trigger.threat")
public class TriggerThreatPlaceholder extends EntityNumericPlaceholder implements MetaPlaceholder {

	public TriggerThreatPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
		super(manager, config);
	}

	@Override
	public String apply(PlaceholderMeta placeholderMeta, String arg) {
		if (placeholderMeta.getCaster() instanceof ActiveMob) {
			ActiveMob am = (ActiveMob) placeholderMeta.getCaster();
			// Mobs without a threat table and casters that are not mobs both return the same text
			// marker, so a caller cannot tell the two cases apart.
			if (!am.hasThreatTable()) return "[No Threat Table]";

			ActiveMob.ThreatTable tt = am.getThreatTable();
			return format(tt.getThreat(placeholderMeta.getTrigger()));
		}

		return "[No Threat Table]";
	}
}
