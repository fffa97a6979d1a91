/*
 * Resolves caster.name to a display name. A Mythic mob's configured display name is used when it
 * has one; otherwise the entity name comes from the inherited EntityNamePlaceholder logic.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.types.MetaPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder = "caster.name", aliases = {"caster.n", "c.n"})
public class CasterNamePlaceholder extends EntityNamePlaceholder implements MetaPlaceholder {

    public CasterNamePlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) { }

    @Override
    public String apply(PlaceholderMeta placeholderMeta, String s) {
        SkillCaster caster = placeholderMeta.getCaster();
        // With no caster, the placeholder text itself, "<caster.name>", is returned, so the token
        // stays visible in the output.
        if (caster == null) return "<caster.name>";

        if (caster instanceof ActiveMob) {
            var am = (ActiveMob) caster;
            // A mob with a null display name falls through to getName, which is the same path used
            // for players and other entities.
            if (am.getDisplayName() != null) {
                return am.getDisplayName();
            }
        }

        return getName(caster.getEntity());
    }

}
