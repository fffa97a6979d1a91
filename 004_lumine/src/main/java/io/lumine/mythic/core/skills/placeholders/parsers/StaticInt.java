/*
 * Holds a fixed int placeholder, parsed once from text into a final field. Every get overload,
 * including the MythicSpawner one, returns it without using its argument. It reports itself static
 * and compares by ==.
 */
package io.lumine.mythic.core.skills.placeholders.parsers;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.spawning.spawners.MythicSpawner;

public class StaticInt extends PlaceholderIntImpl {
    private final int value;

    public StaticInt(String input) {
        // Integer.parseInt allows an optional sign and decimal digits only: "2.0", " 5" or values
        // beyond the int range throw NumberFormatException, and null throws it too.
        this.value = Integer.parseInt(input);
    }

    @Override
    public int get() {
        return this.value;
    }

    @Override
    public int get(PlaceholderMeta meta) {
        return this.value;
    }

    @Override
    public int get(AbstractEntity entity) {
        return this.value;
    }

    @Override
    public int get(PlaceholderMeta meta, AbstractEntity entity) {
        return this.value;
    }

    @Override
    public int get(SkillCaster caster) {
        return this.value;
    }

    @Override
    public int get(MythicSpawner spawner) {
        return this.value;
    }

    @Override
    public int get(PlaceholderContext context) {
        return this.value;
    }

    @Override
    public String toString() {
        return String.valueOf(this.value);
    }

    @Override
    public String serialize() {
        // Canonical decimal form, so "007" serializes as "7" and "+5" as "5".
        return String.valueOf(this.value);
    }

    @Override
    public boolean isStatic() {
        return true;
    }

    @Override
    public boolean isStaticallyEqualTo(int value) {
        return this.value==value;
    }
}
