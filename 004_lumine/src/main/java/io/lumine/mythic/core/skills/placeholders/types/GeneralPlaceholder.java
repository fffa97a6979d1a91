package io.lumine.mythic.core.skills.placeholders.types;

import io.lumine.mythic.core.skills.placeholders.Placeholder;

import java.util.function.Function;

/**
 * A placeholder that is not executed on an entity and requires a string of arguments to be supplied.
 * @deprecated the abstract placeholder class is now {@link GenericPlaceholder}.
 * @see GenericPlaceholder
 */
@Deprecated()
public interface GeneralPlaceholder extends Placeholder, Function<String, String> {

}
