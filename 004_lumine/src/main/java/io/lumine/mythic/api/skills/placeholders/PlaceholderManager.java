/*
 * Registry that associates placeholder names with Placeholder instances: one name, several names
 * at once, or by class with or without a MythicPlaceholder annotation. A name is looked up as a
 * PlaceholderExecutor.PlaceholderEntry.
 */
package io.lumine.mythic.api.skills.placeholders;

import io.lumine.mythic.core.skills.placeholders.Placeholder;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderParser;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

public interface PlaceholderManager {

    void register(String[] placeholders, Placeholder placeholder);

    void register(String placeholder, Placeholder instance);

    void register(Class<?> clazz);

    void register(Class<?> clazz, MythicPlaceholder placeholder);

    PlaceholderExecutor.PlaceholderEntry getPlaceholder(String placeholder);

    void registerParser(PlaceholderParser parser);

    void recheckForPlaceholders();
}
