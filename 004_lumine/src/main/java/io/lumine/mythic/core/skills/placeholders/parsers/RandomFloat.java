/*
 * Wraps the utility RandomFloat as a placeholder float. Every get overload ignores its argument
 * and returns a fresh draw from the wrapped range, so results can differ between calls even in one
 * context.
 */
package io.lumine.mythic.core.skills.placeholders.parsers;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;

public class RandomFloat extends PlaceholderFloatImpl {
    private io.lumine.mythic.bukkit.utils.numbers.RandomFloat value;

    public RandomFloat(String input) {
        // The raw text is stored in both inherited fields before the wrapped range parses it, so
        // it stays available even though serialize does not read it.
        this.strValue = this.strUnparsedValue = input;
        this.value = new io.lumine.mythic.bukkit.utils.numbers.RandomFloat(input);
    }

    public RandomFloat(io.lumine.mythic.bukkit.utils.numbers.RandomFloat amount) {
        // Sets only the range; the inherited string fields keep whatever the parent gave them.
        this.value = amount;
    }

    @Override
    public float get() {
        return this.value.get();
    }

    @Override
    public float get(PlaceholderMeta meta) {
        return this.value.get();
    }

    @Override
    public float get(AbstractEntity entity) {
        return this.value.get();
    }

    @Override
    public float get(PlaceholderMeta meta, AbstractEntity entity) {
        return this.value.get();
    }

    @Override
    public float get(SkillCaster caster) {
        return this.value.get();
    }

    @Override
    public float get(PlaceholderContext context) {
        return this.value.get();
    }

    @Override
    public String toString() {
        return this.value.toString();
    }

    /**
     * Same text as toString, which is the wrapped range's text rather than strValue.
     */
    @Override
    public String serialize() {
        return this.toString();
    }
}
