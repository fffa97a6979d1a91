/*
 * Declares one check by which a variable reports whether it contains all of what a placeholder
 * yields in a given context.
 */
package io.lumine.mythic.core.skills.variables.interfaces;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;

public interface ContainingVariable {

    boolean checkContainsAll(PolymorphicPlaceholder data, PlaceholderContext context);

}
