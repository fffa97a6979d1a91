/*
 * Supplies the world-scoped variable registry to the inherited scoped-variable placeholder logic,
 * under the "world.var" placeholder name, by overriding only the registry lookup hook.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.ScopedVariablePlaceholder;
import io.lumine.mythic.core.skills.variables.VariableRegistry;
import io.lumine.mythic.core.skills.variables.VariableScope;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(
    placeholder = "world.var",
    version = "5.6"
)
public class WorldVariablePlaceholder extends ScopedVariablePlaceholder {

    public WorldVariablePlaceholder(GenericPlaceholder.GenericPlaceholderArguments metaContext) throws IllegalArgumentException {
        super(metaContext);
    }

    @Override
    protected @Nullable VariableRegistry getRegistry(PlaceholderContext context) {
        // Passes WORLD scope with the skill metadata and its trigger to the variable manager; the
        // registry returned may be null.
        return manager.getPlugin().getVariableManager().getRegistry(VariableScope.WORLD, context.meta(), context.meta().getTrigger());
    }
}
