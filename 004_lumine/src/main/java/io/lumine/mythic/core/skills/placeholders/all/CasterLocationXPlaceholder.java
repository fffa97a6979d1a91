/*
 * Resolves caster.location.x to the caster entity's current X coordinate, formatted by the numeric
 * formatter inherited from EntityNumericPlaceholder.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.types.MetaPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder = "caster.location.x", aliases = {"caster.l.x", "c.l.x"})
public class CasterLocationXPlaceholder extends EntityNumericPlaceholder implements MetaPlaceholder {
    public CasterLocationXPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
        super(manager, config);
    }
    // The coordinate comes from the live location at resolution time, so two resolutions during
    // one skill can differ if the caster moves between them.
    @Override public String apply(PlaceholderMeta meta, String s) {
        return format(meta.getCaster().getEntity().getLocation().getX());
    }

}
