/*
 * Resolves the caster.display placeholder, or its alias c.d, to the caster entity's name, read
 * fresh from the placeholder meta on each apply call and returned without numeric formatting.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.types.MetaPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(
        placeholder = "caster.display",
        aliases = {"c.d"}
)
public class CasterDisplayPlaceholder implements MetaPlaceholder {

    public CasterDisplayPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
    }

    @Override
    public String apply(PlaceholderMeta placeholderMeta, String args) {
        // Reads through the meta's caster to its entity, so the meta must carry a caster when this
        // runs.
        return placeholderMeta.getCaster().getEntity().getName();
    }

}
