/*
 * Resolves placeholder text for the parent of the casting mob. apply checks that the caster is an
 * active mob, looks up that mob's parent, and passes the parent and the conditional string to the
 * supplied function.
 */
package io.lumine.mythic.core.skills.placeholders.types;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.placeholders.Placeholder;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;

import java.util.function.BiFunction;

@Deprecated
public class ParentPlaceholder implements Placeholder, BiFunction<PlaceholderMeta, String, String> {

    private final BiFunction<AbstractEntity, String, String> transformer;

    public ParentPlaceholder(BiFunction<AbstractEntity, String, String> transformer) {
        this.transformer = transformer;
    }

    @Override
    public String apply(PlaceholderMeta meta, String conditional) {
        // A caster that is not an active mob, or a mob with no parent, yields null instead of
        // text.
        if (meta.getCaster() instanceof ActiveMob am) {
            if (am.getParent().isPresent())
                return transformer.apply(am.getParent().get(), conditional);
            else
                return null;
        }
        return null;
    }

}
