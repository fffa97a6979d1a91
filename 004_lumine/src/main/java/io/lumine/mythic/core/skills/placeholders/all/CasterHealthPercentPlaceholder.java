/*
 * Resolves caster.healthpercent and its aliases to the caster entity's current health as a
 * percentage of its maximum, turned into text by the format method inherited from
 * EntityNumericPlaceholder.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.types.MetaPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(
        placeholder = "caster.healthpercent",
        aliases = {"caster.percenthealth", "caster.php", "c.ph"}
)
public class CasterHealthPercentPlaceholder extends EntityNumericPlaceholder implements MetaPlaceholder {
    
    public CasterHealthPercentPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
        super(manager, config);
    }

    @Override
    public String apply(PlaceholderMeta placeholderMeta, String args) {
        AbstractEntity entity = placeholderMeta.getCaster().getEntity();
        // Divides before scaling: health 15 of max 20 gives 0.75, then 75.0. With a max health of
        // zero, the double division yields infinity or NaN instead of throwing.
        double percent = 100 * (entity.getHealth() / entity.getMaxHealth());
        return format(percent);
    }
}
