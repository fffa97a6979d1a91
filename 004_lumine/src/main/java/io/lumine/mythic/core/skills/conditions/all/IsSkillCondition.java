/*
 * Checks whether a skill with the given name is registered, resolving placeholders in the name
 * against the current skill metadata on every check.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.ISkillMetaCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

@MythicCondition(
        author="Kestrel",
        name="isskill",
        aliases = { "skillexists" },
        description="Checks if the given skill exists"
)
public class IsSkillCondition extends SkillCondition implements ISkillMetaCondition {

    @MythicField(
            name="name",
            aliases = {"n"},
            description="The name to test for",
            defValue=""
    )
    private final PlaceholderString name;

    public IsSkillCondition(String line, MythicLineConfig mlc) {
        super(line);

        // Accepts the keys name, n, skill and s.
        name = mlc.getPlaceholderString(
                new String[]{"name", "n", "skill", "s"},
                this.conditionVar
        );

    }

    @Override
    public boolean check(SkillMetadata meta) {
        // The name is resolved per cast, so a placeholder can select a different skill each time;
        // the result is true only if the skill manager returns a present value.
        String check = name.get(meta);
        return this.getPlugin().getSkillManager().getSkill(check).isPresent();
    }

}
