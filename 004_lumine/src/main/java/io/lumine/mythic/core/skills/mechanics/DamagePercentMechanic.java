/*
 * Turns a fraction of a target's health into damage. The constructor reads the percent and
 * health-mode options from the skill line. castAtEntity then evaluates the percent for the current
 * target and multiplies it by current or max health, and also by skill power when
 * powerAffectsDamage is set. It hands the total to the inherited doDamage.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.damage.DamagingMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
        author = "Tovren",
        name = "damagePercent",
        aliases = {"percentDamage"},
        description = "Deals a percentage of the target's health in damage"
)
public class DamagePercentMechanic extends DamagingMechanic implements ITargetedEntitySkill {
    @MythicField(
            name = "percent",
            aliases = {"p"},
            description = "The percentage of the target's health",
            defValue = "0.1"
    )
    protected final PlaceholderDouble percent;

    @MythicField(
            name = "currentHealth",
            aliases = {"current", "ch", "c"},
            description = "Whether to calculate the damage using the target's current health or max health",
            defValue = "false"
    )
    protected boolean currentHealth;

    public DamagePercentMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        this.percent = mlc.getPlaceholderDouble(new String[]{"percent", "p"}, 0.1D);
        this.currentHealth = mlc.getBoolean(new String[]{"currentHealth", "current", "ch", "c"}, false);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // Dead targets and those at or below zero health get INVALID_TARGET and take no damage.
        if (!target.isDead() && !(target.getHealth() <= 0.0D)) {
            double cachedPercent = this.percent.get(data, target);
            // Example: max health 20, percent 0.1 and power 2 with powerAffectsDamage on gives 20
            // × 0.1 × 2 = 4; with currentHealth on, 12 health left and power off, it gives 12 ×
            // 0.1 = 1.2.
            double damage = this.powerAffectsDamage ?
                    (this.currentHealth ? target.getHealth() * cachedPercent * (double)data.getPower() : target.getMaxHealth() * cachedPercent * (double)data.getPower())
                    : (this.currentHealth ? target.getHealth() * cachedPercent : target.getMaxHealth() * cachedPercent);
            MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "+ DamagePercentMechanic fired for {0} with {1} power", new Object[]{damage, data.getPower()});
            this.doDamage(data, target, damage);
            return SkillResult.SUCCESS;
        } else {
            return SkillResult.INVALID_TARGET;
        }
    }
}
