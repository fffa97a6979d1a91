/*
 * Holds a fixed double placeholder whose number is parsed or given once. Every get overload,
 * including those taking an extraVariables map, returns that number unchanged and ignores all
 * arguments. It reports itself static, and isStaticallyEqualTo compares with a primitive ==.
 */
package io.lumine.mythic.core.skills.placeholders.parsers;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;

import java.util.Map;

public class StaticDouble extends PlaceholderDoubleImpl {
    private double value;

    public StaticDouble(String input) {
        // Double.valueOf trims surrounding whitespace and accepts forms such as "2.5", "1e3" or
        // "NaN"; a null input throws NullPointerException, and other non-numeric text throws
        // NumberFormatException.
        this.value = Double.valueOf(input);
    }

    public StaticDouble(double amount) {
        this.value = amount;
    }

    @Override
    public boolean isStaticallyEqualTo(double value) {
        // Primitive == means a stored NaN never equals anything, itself included, and 0.0 equals
        // -0.0.
        return this.value==value;
    }

    @Override
    public boolean isStatic() {
        return true;
    }

    @Override
    public double get() {
        return this.value;
    }

    @Override
    public double get(PlaceholderMeta meta) {
        return this.value;
    }

    @Override
    public double get(AbstractEntity entity) {
        return this.value;
    }

    @Override
    public double get(PlaceholderMeta meta, AbstractEntity entity) {
        return this.value;
    }

    @Override
    public double get(SkillCaster caster) {
        return this.value;
    }

    @Override
    public double get(PlaceholderContext context) {
        return this.value;
    }

    /**
     * The extraVariables map is never read, here or in the other map-taking overloads.
     */
    @Override
    public double get(PlaceholderMeta meta, Map<String, Double> extraVariables) {
        return this.value;
    }

    @Override
    public double get(AbstractEntity entity, Map<String, Double> extraVariables) {
        return this.value;
    }

    @Override
    public double get(PlaceholderMeta meta, AbstractEntity entity, Map<String, Double> extraVariables) {
        return this.value;
    }

    @Override
    public double get(SkillCaster caster, Map<String, Double> extraVariables) {
        return this.value;
    }

    @Override
    public double get(PlaceholderContext context, Map<String, Double> extraVariables) {
        return this.value;
    }

    @Override
    public String toString() {
        // Uses Java's double formatting, so an input of "3" serializes as "3.0" and "1e3" as
        // "1000.0".
        return String.valueOf(this.value);
    }

    @Override
    public String serialize() {
        return String.valueOf(this.value);
    }
}
