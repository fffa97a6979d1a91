/*
 * Resolves caster.health and its aliases to the caster entity's current health, read on each apply
 * call and turned into text by the format method inherited from EntityNumericPlaceholder.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.types.MetaPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(
        placeholder = "caster.health",
        aliases = {"caster.hp", "caster.thp", "c.h"}
)
public class CasterHealthPlaceholder extends EntityNumericPlaceholder implements MetaPlaceholder {
    
    public CasterHealthPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
        super(manager, config);
    }

    @Override
    public String apply(PlaceholderMeta placeholderMeta, String args) {
        // This is raw health, not a share of the maximum; the healthpercent placeholder divides by
        // max health.
        return format(placeholderMeta.getCaster().getEntity().getHealth());
    }
}
