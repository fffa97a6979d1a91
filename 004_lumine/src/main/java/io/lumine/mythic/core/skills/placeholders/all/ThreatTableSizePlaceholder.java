/*
 * Resolves tt.size, or threattable.size, to the number of entries in the threat table of the
 * scoped active mob.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.IntegerPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(
        placeholder = "tt.size",
        aliases = {"threattable.size"}
)
public class ThreatTableSizePlaceholder extends EntityScopedPlaceholder<Integer> implements IntegerPlaceholder {
    public ThreatTableSizePlaceholder(EntityScopedPlaceholderArguments arguments) {
        super(arguments);
    }

    @Override
    public Integer applyToScope(PlaceholderContext placeholderContext) {
        ActiveMob activeMob = getActiveMob(placeholderContext);
        // All three checks must pass: an active mob, a threat table, and a table in combat.
        // Otherwise the result is 0, never null, so a mob out of combat reports 0 whatever its
        // table holds.
        if (activeMob != null && activeMob.hasThreatTable() && activeMob.getThreatTable().inCombat()) {
            return activeMob.getThreatTable().size();
        } else return 0;
    }
}
