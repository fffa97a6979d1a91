/*
 * Long placeholder that inherits all resolution from IGenericPlaceholder. of() has the
 * configuration build it.
 */
package io.lumine.mythic.api.skills.placeholders;

import io.lumine.mythic.api.MythicProvider;

public interface PlaceholderLong extends IGenericPlaceholder<Long> {

    public static PlaceholderLong of(String in) {
        return MythicProvider.get().getConfiguration().createPlaceholderLong(in);
    }
}
