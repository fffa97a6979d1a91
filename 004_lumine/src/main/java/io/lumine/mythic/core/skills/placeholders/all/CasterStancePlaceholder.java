/*
 * Resolves caster.stance to the current stance string of a Mythic mob caster.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.types.MetaPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder = "caster.stance")
public class CasterStancePlaceholder extends EntityNumericPlaceholder implements MetaPlaceholder {

    public CasterStancePlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
        super(manager, config);
    }

    @Override
    public String apply(PlaceholderMeta placeholderMeta, String s) {
        // Only ActiveMob casters have a stance; any other caster gets null, leaving the caller to
        // decide what the text becomes. The stance string is returned as is, without the numeric
        // formatter.
        if (placeholderMeta.getCaster() instanceof ActiveMob) {
            var am = (ActiveMob) placeholderMeta.getCaster();
            return am.getStance();
        }
        return null;
    }
}
