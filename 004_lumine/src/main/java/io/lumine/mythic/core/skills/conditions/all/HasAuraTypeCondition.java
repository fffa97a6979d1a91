/*
 * Entity condition that passes when the target's aura registry, reached through the plugin's skill
 * manager and aura manager, reports an aura of the configured type name.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

@MythicCondition(author = "Rowan",
        name = "hasAuraType",
        aliases = { "hasbufftype", "hasdebufftype" },
        description = "Checks if the target entity has an aura of the given type")
public class HasAuraTypeCondition extends SkillCondition implements IEntityCondition {
    @MythicField(name = "type",
            aliases = { "auragroup", "auratype", "group", "type", "t", "g" },
            description = "The name of the aura type to check for")
    private PlaceholderString auraName;

    public HasAuraTypeCondition(String line, MythicLineConfig mlc) {
        super(line);
        // The type is kept as a placeholder, with conditionVar as the fallback when none of the
        // six keys is present, so it is resolved anew on each check rather than fixed at load.
        auraName = mlc.getPlaceholderString(new String[] {"auragroup", "auratype", "group", "type", "t", "g"}, conditionVar);
    }

    @Override
    public boolean check(AbstractEntity target) {
        // The placeholder is resolved against the checked entity itself, so target-relative
        // placeholders decide which aura type is looked up.
        return getPlugin().getSkillManager().getAuraManager().getAuraRegistry(target).hasAuraType(auraName.get(target));
    }
}
