/*
 * Passes when a placeholder string from the skill line resolves to a non-null, non-empty value,
 * evaluated against either a target entity or the skill metadata. It is the exact inverse of the
 * empty check, and the placeholder is built once at load and resolved on every check.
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

@MythicCondition(author = "Kestrel", name = "stringNotEmpty", aliases = "notEmpty", version = "5.8",
        description = "Checks if the given placeholder is null or empty.")
public class StringNotEmptyCondition extends SkillCondition implements IEntityCondition, ISkillMetaCondition {

    @MythicField(name = "value", aliases = { "val", "v" }, description = "")
    private PlaceholderString value;

    public StringNotEmptyCondition(String line, MythicLineConfig mlc) {
        super(line);

        try {
            // All five keys are aliases with no default. If building the placeholder throws, a
            // config error is logged and the field stays null.
            this.value = PlaceholderString.of(mlc.getString(new String[] { "value", "val", "v", "string", "s" }, null));
        } catch (Exception ex) {
            MythicLogger.errorConditionConfig(this, mlc, "Variable name must be set.");
        }
    }

    @Override
    public boolean check(AbstractEntity target) {
        // A placeholder that failed to build counts as empty, so the check fails instead of
        // throwing.
        if (this.value == null)
            return false;

        // The placeholder resolves against the entity. A result of " " passes because it has
        // length one, while null or "" fails.
        String compare = this.value.get(target);
        if (compare == null || compare.isEmpty())
            return false;

        return true;
    }

    @Override
    public boolean check(SkillMetadata meta) {
        if (this.value == null)
            return false;

        // The placeholder resolves against the skill metadata and follows the same null-or-empty
        // rule as the entity check.
        String compare = this.value.get(meta);
        if (compare == null || compare.isEmpty())
            return false;

        return true;
    }
}
