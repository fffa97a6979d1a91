/*
 * Passes when a placeholder string from the skill line resolves to null or an empty string,
 * evaluated against either a target entity or the skill metadata. The placeholder is built once in
 * the constructor and resolved again on every check.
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

@MythicCondition(author = "Kestrel", name = "stringEmpty", aliases = "isEmpty", version = "5.8",
        description = "Checks if the given placeholder is null or empty.")
public class StringEmptyCondition extends SkillCondition implements IEntityCondition, ISkillMetaCondition {

    @MythicField(name = "value", aliases = { "val", "v" }, description = "")
    private PlaceholderString value;

    public StringEmptyCondition(String line, MythicLineConfig mlc) {
        super(line);

        try {
            // No default is given, so a missing key passes null to PlaceholderString.of. Any
            // exception from building the placeholder is logged as a config error and leaves the
            // field null.
            this.value = PlaceholderString.of(mlc.getString(new String[] { "value", "val", "v", "string", "s" }, null));
        } catch (Exception ex) {
            MythicLogger.errorConditionConfig(this, mlc, "Variable name must be set.");
        }
    }

    @Override
    public boolean check(AbstractEntity target) {
        // A placeholder that failed to build counts as empty, so the condition passes.
        if (this.value == null)
            return true;

        // The placeholder is resolved with the entity as its only context. For example, a result
        // of "" passes, while a result of "0" fails because it has a character.
        String compare = this.value.get(target);
        if (compare == null || compare.isEmpty())
            return true;

        return false;
    }

    @Override
    public boolean check(SkillMetadata meta) {
        if (this.value == null)
            return true;

        // The logic matches the entity check, but the placeholder resolves against the skill
        // metadata, which can carry more context than the entity alone.
        String compare = this.value.get(meta);
        if (compare == null || compare.isEmpty())
            return true;

        return false;
    }
}
