/*
 * Resolves the caster's maximum health as a placeholder value. It reads the number from the
 * caster's entity on each call and passes it through the inherited format step before returning
 * it.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.types.MetaPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(
        placeholder = "caster.maxhealth",
        aliases = {"caster.mhp", "c.mh"}
)
public class CasterMaxHealthPlaceholder extends EntityNumericPlaceholder implements MetaPlaceholder {

    public CasterMaxHealthPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
        super(manager, config);
    }

    @Override
    public String apply(PlaceholderMeta placeholderMeta, String args) {
        // The caster and its entity are used without a null check, so a caster must be present in
        // the meta when this runs.
        return this.format(placeholderMeta.getCaster().getEntity().getMaxHealth());
    }
}
