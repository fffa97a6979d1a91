/*
 * Resolves caster.location.world to the name of the world the caster entity is in. The constructor
 * keeps none of its arguments, so the result depends only on the metadata passed to apply.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.types.MetaPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder = "caster.location.world", aliases = {"caster.l.w", "c.l.w"})
public class CasterLocationWorldPlaceholder implements MetaPlaceholder {
    public CasterLocationWorldPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) { }
    @Override public String apply(PlaceholderMeta meta, String s) {
        return meta.getCaster().getEntity().getLocation().getWorld().getName();
    }

}
