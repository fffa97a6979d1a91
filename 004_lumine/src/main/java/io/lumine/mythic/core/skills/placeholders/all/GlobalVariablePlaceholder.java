/*
 * Exposes variables from the global scope, reusing the shared scoped-variable placeholder logic
 * and supplying only which registry to read from.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.ScopedVariablePlaceholder;
import io.lumine.mythic.core.skills.variables.VariableRegistry;
import io.lumine.mythic.core.skills.variables.VariableScope;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(
        placeholder = "global.var",
        version = "5.6"
)
public class GlobalVariablePlaceholder extends ScopedVariablePlaceholder {

    public GlobalVariablePlaceholder(GenericPlaceholder.GenericPlaceholderArguments metaContext) throws IllegalArgumentException {
        super(metaContext);
    }

    @Override
    protected VariableRegistry getRegistry(PlaceholderContext context) {
        // The registry is fetched on each call through the plugin's variable manager, passing the
        // skill meta and its trigger along with the global scope.
        return manager.getPlugin().getVariableManager().getRegistry(VariableScope.GLOBAL, context.meta(), context.meta().getTrigger());
    }
}
