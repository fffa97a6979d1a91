/*
 * Placeholder that resolves to an Instant, with all get overloads inherited from
 * IGenericPlaceholder. of() delegates construction to the configuration.
 */
package io.lumine.mythic.api.skills.placeholders;

import io.lumine.mythic.api.MythicProvider;

import java.time.Instant;

public interface PlaceholderTime extends IGenericPlaceholder<Instant> {

    public static PlaceholderTime of(String in) {
        return MythicProvider.get().getConfiguration().createPlaceholderTime(in);
    }
}
