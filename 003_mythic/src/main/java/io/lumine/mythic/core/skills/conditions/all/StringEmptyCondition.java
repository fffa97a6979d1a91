/*
 * Passes when a placeholder string resolves to nothing, for either an entity target or skill
 * metadata. A result counts as empty when it is null, the empty string, or "UNDEFINED" in any
 * letter case. If the value could not be built at construction, the condition always passes.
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
        name = "stringEmpty",
        aliases = {"isEmpty"},
        version = "5.8",
        description = "Checks if the given placeholder is null or empty."
)
public class StringEmptyCondition extends SkillCondition implements IEntityCondition, ISkillMetaCondition {

    // Stays null when construction failed, and both check methods treat a null value as empty.
    @MythicField(name = "value", aliases = {"val", "v"}, description = "")
    private PlaceholderString value;

    public StringEmptyCondition(String line, MythicLineConfig mlc) {
        super(line);

        // The value is looked up under the value, val, v, string and s keys, and conditionVar is
        // also passed to the lookup. Any exception from the lookup or from PlaceholderString.of is
        // logged instead of propagating.
        try {
            this.value = PlaceholderString.of(mlc.getString(new String[]{"value", "val", "v", "string", "s"}, null, conditionVar));
        } catch (Exception ex) {
            MythicLogger.errorConditionConfig(this, mlc, "Variable name must be set.");
        }
    }

    @Override
    public boolean check(AbstractEntity target) {
        // A missing value counts as empty, so the condition passes.
        if (value == null) {
            return true;
        }

        String compare = value.get(target);
        // "UNDEFINED" is compared case-insensitively, so "undefined" also counts as empty and
        // returns true.
        if(compare == null || compare.isEmpty() || compare.equalsIgnoreCase("UNDEFINED")){
            return true;
        }

        return false;
    }

    // Applies the same rules as the entity check, but resolves placeholders against the skill
    // metadata instead of a target entity.
    @Override
    public boolean check(SkillMetadata meta) {
        if (value == null) {
            return true;
        }

        String compare = value.get(meta);
        if(compare == null || compare.isEmpty() || compare.equalsIgnoreCase("UNDEFINED")){
            return true;
        }

        return false;
    }
}
