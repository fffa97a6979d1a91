/*
 * Exposes the utility RandomInt as a placeholder int. Every get overload, including the
 * MythicSpawner and PlaceholderContext ones, ignores its argument and returns a new draw from the
 * wrapped range. Repeated reads of one placeholder can therefore give different numbers.
 */
package io.lumine.mythic.core.skills.placeholders.parsers;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.spawning.spawners.MythicSpawner;

public class RandomInt extends PlaceholderIntImpl {
    private io.lumine.mythic.bukkit.utils.numbers.RandomInt value;

    public RandomInt(String input) {
        // The raw input is kept in both inherited string fields, and parsing of the range happens
        // in the wrapped constructor on the next line.
        this.strValue = this.strUnparsedValue = input;
        this.value = new io.lumine.mythic.bukkit.utils.numbers.RandomInt(input);
    }

    @Override
    public int get() {
        return this.value.get();
    }

    @Override
    public int get(PlaceholderMeta meta) {
        return this.value.get();
    }

    @Override
    public int get(AbstractEntity entity) {
        return this.value.get();
    }

    @Override
    public int get(PlaceholderMeta meta, AbstractEntity entity) {
        return this.value.get();
    }

    @Override
    public int get(SkillCaster caster) {
        return this.value.get();
    }

    /**
     * The spawner overload also draws, so each read through a spawner picks a new value.
     */
    @Override
    public int get(MythicSpawner caster) {
        return this.value.get();
    }

    @Override
    public int get(PlaceholderContext context) {
        return this.value.get();
    }

    @Override
    public String toString() {
        return this.value.toString();
    }

    /**
     * Text comes from the wrapped range's toString, not from strValue.
     */
    @Override
    public String serialize() {
        return this.toString();
    }
}
