/*
 * Returns the caster entity's UUID in its standard hyphenated text form.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.types.MetaPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(
        placeholder = "caster.uuid"
)
public class CasterUUIDPlaceholder implements MetaPlaceholder {

    public CasterUUIDPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
    }

    @Override
    public String apply(PlaceholderMeta placeholderMeta, String args) {
        // The caster and entity are dereferenced without checks, so a caster must be present; args
        // has no effect on the result.
        return placeholderMeta.getCaster().getEntity().getUniqueId().toString();
    }
}
