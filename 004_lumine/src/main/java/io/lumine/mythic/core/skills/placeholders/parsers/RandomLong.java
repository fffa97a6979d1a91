/*
 * Applies the same pattern to longs: it wraps the utility RandomLong and returns a Long from each
 * get. Every get ignores its argument and draws a new value per call. The wrapped range is final,
 * so an instance always draws from the range parsed at construction.
 */
package io.lumine.mythic.core.skills.placeholders.parsers;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.spawning.spawners.MythicSpawner;

public class RandomLong extends PlaceholderLongImpl {
    private final io.lumine.mythic.bukkit.utils.numbers.RandomLong value;

    public RandomLong(String input) {
        // The parent constructor receives the raw input first; the string fields are then also
        // assigned here, and the range is parsed last.
        super(input);
        this.strValue = this.strUnparsedValue = input;
        this.value = new io.lumine.mythic.bukkit.utils.numbers.RandomLong(input);
    }

    @Override
    public Long get() {
        return this.value.get();
    }

    @Override
    public Long get(PlaceholderMeta meta) {
        return this.value.get();
    }

    @Override
    public Long get(AbstractEntity entity) {
        return this.value.get();
    }

    @Override
    public Long get(PlaceholderMeta meta, AbstractEntity entity) {
        return this.value.get();
    }

    @Override
    public Long get(SkillCaster caster) {
        return this.value.get();
    }

    @Override
    public Long get(MythicSpawner caster) {
        return this.value.get();
    }

    @Override
    public Long get(PlaceholderContext context) {
        return this.value.get();
    }

    @Override
    public String toString() {
        return this.value.toString();
    }

    /**
     * The serialized form is the wrapped range's text rather than the input as given.
     */
    @Override
    public String serialize() {
        return this.toString();
    }
}
