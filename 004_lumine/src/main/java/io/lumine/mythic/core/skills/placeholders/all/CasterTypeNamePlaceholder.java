/*
 * Gives a display name for the caster: empty text when there is no caster, the mob type's display
 * name for an active mob, or the entity's own name otherwise.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.types.MetaPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(
        placeholder = "caster.type.name",
        aliases = {"caster.t.n"}
)
public class CasterTypeNamePlaceholder implements MetaPlaceholder {

    public CasterTypeNamePlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
    }

    @Override
    public String apply(PlaceholderMeta placeholderMeta, String args) {
        SkillCaster caster = placeholderMeta.getCaster();
        if (caster == null) {
            // An empty string, not null, comes back for a missing caster, unlike caster.type.
            return "";
        } else if (caster instanceof ActiveMob) {
            ActiveMob activeMob = (ActiveMob) caster;
            // The display name is evaluated with this meta as context rather than read as a fixed
            // string.
            return activeMob.getType().getDisplayName().get(placeholderMeta);
        } else {
            return caster.getEntity().getName();
        }
    }
}
