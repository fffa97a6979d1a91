/*
 * Passes when an entity's name equals a placeholder-resolved name. One variant resolves the
 * placeholder with the target alone, the other with the skill metadata and target.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.conditions.ISkillMetaComparisonCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

@MythicCondition(
        author = "ExampleAuthor",
        name = "name",
        aliases = {"castername"},
        description = "Checks against the entity's name"
)
public class NameCondition extends SkillCondition implements IEntityCondition, ISkillMetaComparisonCondition {
	
	// Falls back to conditionVar when no name key is set.
	@MythicField(
			name = "name",
			aliases = "n",
			description = "The name to test for",
			defValue = "ExampleAuthor"
	)
    private final PlaceholderString name;

    public NameCondition(String line, MythicLineConfig config) {
        super(line);
        this.name = config.getPlaceholderString(new String[]{"name", "n"}, this.conditionVar);
    }

    public boolean check(final AbstractEntity target) {
    	// Resolved with the target as its only context.
    	String check = name.get(target);
    	MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "NameCondition {0} == {1}", target.getName(), check);
        // Comparison is exact and case-sensitive: "Boss" does not match "boss".
        return target.getName().equals(check);
    }

	@Override
	public boolean check(SkillMetadata meta, AbstractEntity target) {
    	// Here the placeholder can also draw on the skill metadata.
    	String check = name.get(meta, target);
    	MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "NameCondition {0} == {1}", target.getName(), check);
		return target.getName().equals(check);
	}
}
