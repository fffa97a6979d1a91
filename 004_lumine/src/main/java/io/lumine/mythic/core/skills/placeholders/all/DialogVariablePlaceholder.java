package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.ScopedVariablePlaceholder;
import io.lumine.mythic.core.skills.variables.VariableRegistry;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.Nullable;

/**
 * <p>Variable placeholders that do not specify a scope use the requesting skill metadata variable registry as the default scope.</p>
 * <br>
 * <b>Placeholder Meta:</b>
 * <br>
 * {@link SkillMetadata} - The skill metadata. Retrieves the variable from the skill metadata variable registry.
 * <br>
 * <br>
 * <b>Placeholder Arguments:</b>
 * <ul>
 *     <li><code>variable</code> - The variable name.</li>
 * </ul>
 * <br>
 * <b>Placeholder Usage:</b>
 * <ul>
 *     <li><code>dialog{variable=myvar}</code> - The value of the variable registered in the dialog-namespace of the skill metadata variable registry.</li>
 * </ul>
 * <br>
 *
 */
@MythicPlaceholder(placeholder = "dialog", version = "5.10")
public class DialogVariablePlaceholder extends ScopedVariablePlaceholder {
    public DialogVariablePlaceholder(GenericPlaceholderArguments metaContext) throws IllegalArgumentException {
        super(metaContext);
    }

    /**
     * The super call must run first so the variable argument is parsed before it is prefixed. For
     * example, variable=myvar is looked up as "dialog.myvar".
     */
    @Override protected void initializeMetaKeywords() {
        super.initializeMetaKeywords();
        // Prepend "dialog." to the variable name
        if (variable != null) {
            // The prefix is applied once, at initialization, so every lookup goes to the dialog
            // namespace of the registry chosen below.
            variable = PlaceholderString.of("dialog." + variable.get());
        }
    }

    /**
     * Returns null when the request carries no skill metadata. There is no other fallback scope.
     */
    @Override protected @Nullable VariableRegistry getRegistry(PlaceholderContext context) {
        // Default scope is the requesting skill metadata variable registry
        if (context.meta() instanceof SkillMetadata skillMetadata) {
            return skillMetadata.getVariables();
        }
        return null;
    }
}
