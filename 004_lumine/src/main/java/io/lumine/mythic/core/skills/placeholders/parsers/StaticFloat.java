/*
 * Holds a fixed float placeholder, parsed or given once. Every get overload returns it whatever
 * the argument. It reports itself static and compares with a primitive == in isStaticallyEqualTo.
 */
package io.lumine.mythic.core.skills.placeholders.parsers;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;

public class StaticFloat extends PlaceholderFloatImpl {
    private float value;

    public StaticFloat(String input) {
        // Float.valueOf rounds to the nearest float, so "0.1" is stored as the float closest to
        // 0.1; non-numeric text throws NumberFormatException.
        this.value = Float.valueOf(input);
    }

    public StaticFloat(float amount) {
        this.value = amount;
    }

    @Override
    public float get() {
        return this.value;
    }

    @Override
    public float get(PlaceholderMeta meta) {
        return this.value;
    }

    @Override
    public float get(AbstractEntity entity) {
        return this.value;
    }

    @Override
    public float get(PlaceholderMeta meta, AbstractEntity entity) {
        return this.value;
    }

    @Override
    public float get(SkillCaster caster) {
        return this.value;
    }

    @Override
    public float get(PlaceholderContext context) {
        return this.value;
    }

    @Override
    public String toString() {
        // Float formatting means "3" comes back as "3.0", so the text does not round-trip exactly.
        return String.valueOf(this.value);
    }

    @Override
    public String serialize() {
        return String.valueOf(this.value);
    }

    @Override
    public boolean isStatic() {
        return true;
    }

    @Override
    public boolean isStaticallyEqualTo(float value) {
        // With == a stored NaN never matches, not even another NaN, and 0.0f matches -0.0f.
        return this.value==value;
    }
}
