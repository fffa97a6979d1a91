/*
 * Wraps a supplied function so that a spawner and a conditional string become placeholder text.
 * apply forwards both arguments to it and returns its result unchanged.
 */
package io.lumine.mythic.core.skills.placeholders.types;

import io.lumine.mythic.core.skills.placeholders.Placeholder;
import io.lumine.mythic.core.spawning.spawners.MythicSpawner;

import java.util.function.BiFunction;

@Deprecated
public class SpawnerPlaceholder implements Placeholder, BiFunction<MythicSpawner, String, String> {

    private final BiFunction<MythicSpawner, String, String> transformer;

    public SpawnerPlaceholder(BiFunction<MythicSpawner, String, String> transformer) {
        this.transformer = transformer;
    }

    @Override
    public String apply(MythicSpawner spawner, String conditional) {
        return transformer.apply(spawner, conditional);
    }

}
