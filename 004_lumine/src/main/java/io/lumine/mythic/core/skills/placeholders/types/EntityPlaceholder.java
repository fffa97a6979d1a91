package io.lumine.mythic.core.skills.placeholders.types;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.skills.placeholders.Placeholder;

import java.util.function.BiFunction;

/**
 * A placeholder that is executed on an entity and requires a string of arguments to be supplied.
 *
 * @deprecated the abstract placeholder class is now {@link EntityScopedPlaceholder}.
 * @see EntityScopedPlaceholder
 */
@Deprecated()
public interface EntityPlaceholder extends Placeholder, BiFunction<AbstractEntity, String, String> {
}
