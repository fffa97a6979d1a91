/*
 * Yields an identifier for the caster's type. This is the internal mob type for an active mob, or
 * the string form of the entity's platform type for any other caster.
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
        placeholder = "caster.type",
        aliases = {"caster.t"}
)
public class CasterTypePlaceholder implements MetaPlaceholder {

    public CasterTypePlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
    }

    @Override
    public String apply(PlaceholderMeta placeholderMeta, String args) {
        SkillCaster caster = placeholderMeta.getCaster();
        if (caster == null) {
            // A missing caster yields null rather than empty text, so callers must handle a null
            // result.
            return null;
        }

        if (caster instanceof ActiveMob) {
            ActiveMob activeMob = (ActiveMob) caster;
            return activeMob.getMobType();
        }
        // For a plain entity this is the enum constant name; for example, a zombie gives ZOMBIE.
        return caster.getEntity().getBukkitEntity().getType().toString();
    }
}
