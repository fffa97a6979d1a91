/*
 * Resolves caster.location.y to the caster entity's current Y coordinate (its height), formatted
 * by the numeric formatter inherited from EntityNumericPlaceholder.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.types.MetaPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder = "caster.location.y", aliases = {"caster.l.y", "c.l.y"})
public class CasterLocationYPlaceholder extends EntityNumericPlaceholder implements MetaPlaceholder {
    public CasterLocationYPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
        super(manager, config);
    }
    // The location is read each time apply runs rather than at construction, so the value tracks
    // the caster's height at the moment of resolution.
    @Override public String apply(PlaceholderMeta meta, String s) {
        return format(meta.getCaster().getEntity().getLocation().getY());
    }

}
