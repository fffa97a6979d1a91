/*
 * Condition that divides the target's current health, optionally plus absorption, by its max
 * health, then tests that ratio against a range. The range is read from a placeholder for each
 * check and is resolved from the entity alone or from skill metadata plus the target. Both check
 * methods share the same arithmetic and pass the ratio to checkHealthRange, which reads the text
 * either as a percentage or as a plain multiplier.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.conditions.ISkillMetaComparisonCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.utils.numbers.RangedDouble;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.logging.MythicLogger.DebugLevel;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

@MythicCondition(author = "Quill", name = "healthpercent", aliases = "hppercent", description = "Matches the target's health percentage or multiplier")
public class HealthPercentCondition extends SkillCondition implements IEntityCondition, ISkillMetaComparisonCondition {

    @MythicField(name = "percent", aliases = "p", description = "The health percentage or multiplier to check for (e.g., 50% or 0.5)")
    private PlaceholderString percent;

    /**
     * When set, absorption is added to current health, so the ratio can exceed 1.
     */
    private boolean includeAbsorption = false;

    public HealthPercentCondition(String line, MythicLineConfig mlc) {
        super(line);
        // Four keys are accepted, and "0" is the default when none is present.
        this.percent = mlc.getPlaceholderString(new String[]{"percent", "p", "healthpercent", "hp"}, "0", conditionVar);
        this.includeAbsorption = mlc.getBoolean(new String[]{"includeabsorption", "ia"}, false);
    }

    @Override
    public boolean check(AbstractEntity entity) {
        double maxHealth = entity.getMaxHealth();
        double currentHealth = includeAbsorption ? entity.getHealth() + entity.getAbsorption() : entity.getHealth();
        // The ratio is a fraction, so health 10 of max 20 gives 0.5.
        double healthPercent = currentHealth / maxHealth;

        // The value logged with a percent sign is the raw fraction, not the value times 100.
        MythicLogger.debug(DebugLevel.CONDITION, "Checking Health Percent: {0}% vs {1}", healthPercent, percent.get(entity));
        return checkHealthRange(healthPercent, percent.get(entity));
    }

    @Override
    public boolean check(SkillMetadata meta, AbstractEntity target) {
        double maxHealth = target.getMaxHealth();
        double currentHealth = includeAbsorption ? target.getHealth() + target.getAbsorption() : target.getHealth();
        double healthPercent = currentHealth / maxHealth;

        MythicLogger.debug(DebugLevel.CONDITION, "Checking Health Percent: {0}% vs {1}", healthPercent, percent.get(meta, target));
        return checkHealthRange(healthPercent, percent.get(meta, target));
    }

    /**
     * A trailing "%" is stripped and the range is tested against the ratio times 100, so "50%"
     * tests 50.0 for half health; text without it, such as "0.5", is tested against the raw ratio.
     */
    private boolean checkHealthRange(double healthPercent, String input) {
        try {
            if (input.endsWith("%")) {
                String percentageString = input.substring(0, input.length() - 1).trim();
                RangedDouble percentageRange = new RangedDouble(percentageString);
                return percentageRange.equals(healthPercent * 100);
            } else {
                RangedDouble multiplierRange = new RangedDouble(input);
                return multiplierRange.equals(healthPercent);
            }
        } catch (NumberFormatException e) {
            MythicLogger.error("Invalid health percent input: {0}. Must be a valid number or percentage.", input);
            return false;
        }
    }
}
