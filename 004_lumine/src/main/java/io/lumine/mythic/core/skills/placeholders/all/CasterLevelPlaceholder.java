/*
 * Resolves caster.level and its aliases to the caster's level, formatted through
 * EntityNumericPlaceholder. Unlike the health placeholders, it reads the level from the caster
 * itself rather than from its entity.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.types.MetaPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(
        placeholder = "caster.level",
        aliases = {"caster.lvl", "c.lvl", "c.level"}
)
public class CasterLevelPlaceholder extends EntityNumericPlaceholder implements MetaPlaceholder {
    
    public CasterLevelPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
        // Unlike the health placeholders, this passes a third argument of 0 to the base
        // constructor.
        super(manager, config, 0);
    }

    @Override
    public String apply(PlaceholderMeta placeholderMeta, String args) {
        return format(placeholderMeta.getCaster().getLevel());
    }
}
