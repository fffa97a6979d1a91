/*
 * Holds a fixed boolean placeholder. The text is read once, and every get returns that value
 * whatever its argument. It reports itself static and can be compared with isStaticallyEqualTo.
 */
package io.lumine.mythic.core.skills.placeholders.parsers;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;

public class StaticBoolean extends PlaceholderBooleanImpl {
    private boolean value;

    public StaticBoolean(String input) {
        // Only "true" in any letter case, or exactly "1", gives true; anything else, e.g. "yes",
        // "0" or " true" with a leading space, gives false. A null input throws
        // NullPointerException.
        if (!input.equalsIgnoreCase("true") && !input.equals("1")) {
            this.value = false;
        } else {
            this.value = true;
        }
    }

    @Override
    public boolean get() {
        return this.value;
    }

    @Override
    public boolean get(PlaceholderMeta meta) {
        return this.value;
    }

    @Override
    public boolean get(AbstractEntity entity) {
        return this.value;
    }

    @Override
    public boolean get(PlaceholderMeta meta, AbstractEntity entity) {
        return this.value;
    }

    @Override
    public boolean get(SkillCaster caster) {
        return this.value;
    }

    @Override
    public boolean get(PlaceholderContext context) {
        return this.value;
    }

    @Override
    public String toString() {
        // The result is always "true" or "false", so serialize does not echo the input: "1" comes
        // back as "true".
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
    public boolean isStaticallyEqualTo(Boolean value) {
        // Unboxes the argument, so a null Boolean throws NullPointerException.
        return this.value==value.booleanValue();
    }

}
