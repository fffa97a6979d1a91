/*
 * Tests whether an entity is a Mythic mob whose type is one of the listed names, either directly
 * or through the names in its TemplateParents config list. Entities that are not active Mythic
 * mobs fail.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@MythicCondition(
        author = "TemplateDev",
        name = "templateType",
        aliases = {
                "template",
                "instanceOf"
        },
        description = "Checks if the target mob extends the specified Template"
)
public class TemplateTypeCondition extends SkillCondition implements IEntityCondition {

    // Entries come from splitting the option on commas with no trimming, so "a, b" stores "a" and
    // " b", and the second matches only a name that begins with a space.
    @MythicField(
            name = "templates",
            aliases = {"template", "t"},
            description = "A list of MythicMob templates"
    )
    private Set<String> types = new HashSet<>();

    public TemplateTypeCondition(String line, MythicLineConfig mlc) {
        super(line);

        String types = mlc.getString(new String[] {"templates", "template", "t"}, conditionVar);
        String[] split = types.split(",");
        this.types.addAll(Arrays.asList(split));
    }

    @Override
    public boolean check(AbstractEntity entity) {
        // The lookup runs only for active Mythic mobs, so the instance fetched next comes from a
        // mob the manager has already recognised.
        if (MythicBukkit.inst().getMobManager().isActiveMob(entity)) {
            ActiveMob am = getPlugin().getMobManager().getMythicMobInstance(entity);

            // The mob's own internal name is checked first and wins outright.
            if (types.contains(am.getType().getInternalName())) {
                return true;
            }

            // If the mob's own type isn't listed, check its TemplateParents option
            if (am.getType().getConfig().isSet("TemplateParents")) {
                List<String> mobTemplates = am.getType().getConfig().getStringList("TemplateParents");
                // Passes if any listed parent name is in the set. An empty parent list gives
                // false.
                return mobTemplates.stream().anyMatch(types::contains);
            }
        }
        // Also reached when the own name matches nothing and the type has no TemplateParents
        // option.
        return false;
    }
}
