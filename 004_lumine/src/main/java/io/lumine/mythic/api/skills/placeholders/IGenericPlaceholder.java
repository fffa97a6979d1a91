/*
 * Resolves a placeholder into a value of type T. Every overload ends in get(PlaceholderContext),
 * so an implementer only needs to write that method and isStaticallyEqualTo. The default overloads
 * build a context holding just the arguments they were given.
 */
package io.lumine.mythic.api.skills.placeholders;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.spawning.spawners.MythicSpawner;

public interface IGenericPlaceholder<T> extends IPlaceholder {

    /**
     * Resolves with whatever context PlaceholderContext.of() gives when it receives no arguments.
     */
    default T get() {
        return this.get(PlaceholderContext.of());
    }

    /**
     * Each deprecated overload sets only the builder fields that match its own parameters and
     * leaves the others unset. New callers can build a PlaceholderContext themselves and call
     * get(PlaceholderContext) directly.
     */
    @Deprecated
    default T get(PlaceholderMeta meta) {
        return this.get(PlaceholderContext.builder().meta(meta).build());
    }

    @Deprecated
    default T get(AbstractEntity entity) {
        return this.get(PlaceholderContext.builder().entity(entity).build());
    }

    @Deprecated
    default T get(PlaceholderMeta meta, AbstractEntity entity) {
        return this.get(PlaceholderContext.builder().meta(meta).entity(entity).build());
    }

    @Deprecated
    default T get(PlaceholderMeta meta, AbstractLocation location) {
        return this.get(PlaceholderContext.builder().meta(meta).location(location).build());
    }

    @Deprecated
    default T get(PlaceholderMeta meta, AbstractItemStack itemStack) {
        return this.get(PlaceholderContext.builder().meta(meta).item(itemStack).build());
    }

    @Deprecated
    default T get(SkillCaster caster) {
        return this.get(PlaceholderContext.builder().caster(caster).build());
    }

    @Deprecated
    default T get(MythicSpawner spawner) {
        return this.get(PlaceholderContext.builder().spawner(spawner).build());
    }

    T get(PlaceholderContext context);

    boolean isStaticallyEqualTo(T value);
}
