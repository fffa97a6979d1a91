/*
 * Resolves tt.top, or threattable.top, to the name of the top threat holder of the scoped active
 * mob.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(
        placeholder = "tt.top",
        aliases = {"threattable.top"}
)
public class ThreatTableTopPlaceholder extends EntityScopedPlaceholder<String> implements StringPlaceholder {
    public ThreatTableTopPlaceholder(EntityScopedPlaceholderArguments arguments) {
        super(arguments);
    }

    @Override
    public String applyToScope(PlaceholderContext placeholderContext) {
        ActiveMob activeMob = getActiveMob(placeholderContext);
        // It uses the same gate as tt.size (active mob, threat table, in combat), but a failed
        // gate gives null instead of 0.
        if (activeMob != null && activeMob.hasThreatTable() && activeMob.getThreatTable().inCombat()) {
            return activeMob.getThreatTable().getTopThreatHolder().getName();
        } else return null;
    }
}
