/*
 * Wraps the utility RandomAngle so it can serve as a placeholder angle. Every get overload ignores
 * its meta, entity or caster argument and draws a fresh angle from the wrapped range, so two calls
 * with the same context may return different angles.
 */
package io.lumine.mythic.core.skills.placeholders.parsers;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.bukkit.utils.numbers.Angle;
import io.lumine.mythic.bukkit.utils.numbers.AngleUnit;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;

public class RandomAngle extends PlaceholderAngleImpl {
    private io.lumine.mythic.bukkit.utils.numbers.RandomAngle value;

    public RandomAngle(String input, AngleUnit defaultUnit) {
        // Keeps the raw text in both inherited string fields, then lets the wrapped object parse
        // it with defaultUnit passed along.
        this.strValue = this.strUnparsedValue = input;
        value = new io.lumine.mythic.bukkit.utils.numbers.RandomAngle(input, defaultUnit);
    }

    public RandomAngle(io.lumine.mythic.bukkit.utils.numbers.RandomAngle amount) {
        // This path sets only the wrapped range and leaves the inherited string fields as the
        // parent left them.
        value = amount;
    }

    @Override
    public Angle get() {
        return this.value.get();
    }

    @Override
    public Angle get(PlaceholderMeta meta) {
        return this.value.get();
    }

    @Override
    public Angle get(AbstractEntity entity) {
        return this.value.get();
    }

    @Override
    public Angle get(PlaceholderMeta meta, AbstractEntity entity) {
        return this.value.get();
    }

    @Override
    public Angle get(SkillCaster caster) {
        return this.value.get();
    }

    @Override
    public String toString() {
        return this.value.toString();
    }

    /**
     * Built from the wrapped range's toString rather than from strValue.
     */
    @Override
    public String serialize() {
        return this.toString();
    }
}
