/*
 * Supplies skill-scoped variables to the shared ScopedVariablePlaceholder logic. This class only
 * decides, through getRegistry, which VariableRegistry is used for a given context.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.ScopedVariablePlaceholder;
import io.lumine.mythic.core.skills.variables.VariableRegistry;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(
        placeholder = "skill.var",
        version = "5.4"
)
public class SkillVariablePlaceholder extends ScopedVariablePlaceholder {

    public SkillVariablePlaceholder(GenericPlaceholder.GenericPlaceholderArguments metaContext) throws IllegalArgumentException {
        super(metaContext);
    }

    @Override
    protected VariableRegistry getRegistry(PlaceholderContext context) {
        // The registry is the skill metadata's variables, and a context whose meta is not
        // SkillMetadata gets null.
        if (context.meta() instanceof SkillMetadata skillMetadata) {
            return skillMetadata.getVariables();
        }
        return null;
    }
}
