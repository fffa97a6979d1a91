/*
 * Wraps the utility RandomDouble as a placeholder double that draws a new number from its range on
 * each get. Only the meta-taking overloads look at their argument: when the meta carries a
 * RANDOM_BIAS entry, that Double goes to the wrapped range's biased get. The two-argument meta
 * overloads route through get(meta) to pick the bias up, and every other overload ignores its
 * argument.
 */
package io.lumine.mythic.core.skills.placeholders.parsers;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMetadataKey;

import java.util.Optional;

public class RandomDouble extends PlaceholderDoubleImpl {
    private io.lumine.mythic.bukkit.utils.numbers.RandomDouble value;

    public RandomDouble(String input) {
        this.strValue = this.strUnparsedValue = input;
        this.value = new io.lumine.mythic.bukkit.utils.numbers.RandomDouble(input);
    }

    public RandomDouble(io.lumine.mythic.bukkit.utils.numbers.RandomDouble amount) {
        this.value = amount;
    }

    @Override
    public double get() {
        return this.value.get();
    }

    @Override
    public double get(PlaceholderMeta meta) {
        // meta must be non-null, and a RANDOM_BIAS value that is not a Double fails the cast with
        // ClassCastException.
        Optional<Object> maybeBias = meta.getMetadata(PlaceholderMetadataKey.RANDOM_BIAS);
        if (maybeBias.isPresent()) {
            return this.value.get(((Double) maybeBias.get()).doubleValue());
        }

        return this.value.get();
    }

    @Override
    public double get(AbstractEntity entity) {
        return this.value.get();
    }

    @Override
    public double get(PlaceholderMeta meta, AbstractEntity entity) {
        // Delegates so the bias check applies; the entity itself is never read.
        return this.get(meta);
    }

    @Override
    public double get(PlaceholderMeta meta, AbstractItemStack item) {
        // Same delegation as the entity overload; the item is not used.
        return this.get(meta);
    }

    @Override
    public double get(SkillCaster caster) {
        return this.value.get();
    }

    @Override
    public double get(PlaceholderContext context) {
        // Takes the unbiased path even if the context carries metadata.
        return this.value.get();
    }

    public double getMin() {
        return this.value.getMin();
    }

    public double getMax() {
        return this.value.getMax();
    }

    @Override
    public String toString() {
        // Plain concatenation around "to", e.g. min 1.0 and max 5.0 give "1.0to5.0"; serialize
        // returns this same text.
        return this.value.getMin() + "to" + this.value.getMax();
    }

    @Override
    public String serialize() {
        return this.toString();
    }
}
