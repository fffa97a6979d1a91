/*
 * Passes when a placeholder string resolves to real content, for either an entity target or skill
 * metadata. This is the exact inverse of the empty check: null, the empty string, and "UNDEFINED"
 * in any letter case all fail. If the value could not be built at construction, the condition
 * always fails.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.conditions.ISkillMetaCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

@MythicCondition(
    author = "Torvald",
    name = "stringNotEmpty",
    aliases = {"notEmpty"},
    version = "5.8",
    description = "Checks if the given placeholder is null or empty."
)
public class StringNotEmptyCondition extends SkillCondition implements IEntityCondition, ISkillMetaCondition {

    // Stays null when construction failed, and both check methods then return false.
    @MythicField(name = "value", aliases = {"val", "v"}, description = "")
    private PlaceholderString value;

    public StringNotEmptyCondition(String line, MythicLineConfig mlc) {
        super(line);

        // The value is looked up under the value, val, v, string and s keys, and conditionVar is
        // also passed to the lookup. Any exception from the lookup or from PlaceholderString.of is
        // logged, and value stays null.
        try {
            this.value = PlaceholderString.of(mlc.getString(new String[]{"value", "val", "v", "string", "s"}, null, conditionVar));
        } catch (Exception ex) {
            MythicLogger.errorConditionConfig(this, mlc, "Variable name must be set.");
        }
    }

    @Override
    public boolean check(AbstractEntity target) {
        // A missing value is treated as empty, so the condition fails.
        if (value == null) {
            return false;
        }

        String compare = value.get(target);
        // "UNDEFINED" is compared case-insensitively, so "Undefined" is also treated as empty and
        // returns false.
        if(compare == null || compare.isEmpty() || compare.equalsIgnoreCase("UNDEFINED")){
            return false;
        }

        return true;
    }

    // Applies the same rules as the entity check, but resolves placeholders against the skill
    // metadata.
    @Override
    public boolean check(SkillMetadata meta) {
        if (value == null) {
            return false;
        }

        String compare = value.get(meta);
        if(compare == null || compare.isEmpty() || compare.equalsIgnoreCase("UNDEFINED")){
            return false;
        }

        return true;
    }
}
