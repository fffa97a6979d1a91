/*
 * Wraps a supplied three-argument function that turns placeholder metadata, a target entity and a
 * conditional string into text. apply hands all three values to it in the same order and returns
 * the result as is.
 */
package io.lumine.mythic.core.skills.placeholders.types;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.bukkit.utils.interfaces.TriFunction;
import io.lumine.mythic.core.skills.placeholders.Placeholder;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;

@Deprecated
public class TargetPlaceholder implements Placeholder, TriFunction<PlaceholderMeta, AbstractEntity, String, String> {

    private final TriFunction<PlaceholderMeta, AbstractEntity, String, String> transformer;

    public TargetPlaceholder(TriFunction<PlaceholderMeta, AbstractEntity, String, String> transformer) {
        this.transformer = transformer;
    }

    @Override
    public String apply(PlaceholderMeta meta, AbstractEntity target, String conditional) {
        return transformer.apply(meta, target, conditional);
    }

}
