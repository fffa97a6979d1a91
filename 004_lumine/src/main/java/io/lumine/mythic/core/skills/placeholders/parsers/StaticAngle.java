/*
 * Holds one fixed Angle, parsed or given at construction, and returns it from every get overload
 * while ignoring meta, entity, caster or context. It reports itself static and offers
 * isStaticallyEqualTo as an equals check against the stored angle.
 */
package io.lumine.mythic.core.skills.placeholders.parsers;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.bukkit.utils.numbers.Angle;
import io.lumine.mythic.bukkit.utils.numbers.AngleUnit;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;

public class StaticAngle extends PlaceholderAngleImpl {
    private Angle value;

    public StaticAngle(String input, AngleUnit defaultUnit) {
        // The text is parsed once here, with defaultUnit passed to Angle.parse, so parsing costs
        // nothing on later gets.
        this.value = Angle.parse(input, defaultUnit);
    }

    public StaticAngle(Angle amount) {
        // Stores the given Angle as is; a null here makes isStaticallyEqualTo throw
        // NullPointerException, while toString and serialize return "null".
        this.value = amount;
    }

    @Override
    public Angle get() {
        return this.value;
    }

    @Override
    public Angle get(PlaceholderMeta meta) {
        return this.value;
    }

    @Override
    public Angle get(AbstractEntity entity) {
        return this.value;
    }

    @Override
    public Angle get(PlaceholderMeta meta, AbstractEntity entity) {
        return this.value;
    }

    @Override
    public Angle get(SkillCaster caster) {
        return this.value;
    }

    @Override
    public Angle get(PlaceholderContext context) {
        return this.value;
    }

    @Override
    public String toString() {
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
    public boolean isStaticallyEqualTo(Angle value) {
        // Relies on Angle.equals, so the result follows that class's definition of equality.
        return this.value.equals(value);
    }

}
