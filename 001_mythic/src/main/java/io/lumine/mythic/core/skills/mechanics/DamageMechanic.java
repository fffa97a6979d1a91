/*
 * Deals a configured amount of damage to a target through the inherited doDamage. Before that it
 * rejects dead targets, living targets with no health, and casters already running a damage skill
 * unless triggerSkills is set. The amount is a placeholder resolved for each target and multiplied
 * by the skill power when powerAffectsDamage is on.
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

/**
 * Deals damage to the target
 */
@MythicMechanic(
        author = "DevBeta",
        name = "damage",
        aliases = {"d"},
        description = "Deals damage to the target"
)
public class DamageMechanic extends DamagingMechanic implements ITargetedEntitySkill {

    // Resolved against both the metadata and the target, so each target of a multi-target cast can
    // get a different value.
    @MythicField(
            name = "amount",
            aliases = {"a"},
            description = "The amount of damage to deal",
            defValue = "1"
    )
    protected PlaceholderDouble amount;

    public DamageMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);

        this.amount = mlc.getPlaceholderDouble(new String[] { "amount", "a" }, 1.0);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // Check if the entity is valid for targeting
        if (target.isDead())
            return SkillResult.INVALID_TARGET;
        // Skip while the caster is already running a damage skill, unless triggerSkills is set
        if (data.getCaster().isUsingDamageSkill() && !this.triggerSkills)
            return SkillResult.INVALID_TARGET;
        // Skip living targets that have no health left
        if (target.isLiving() && target.getHealth() <= 0)
            return SkillResult.INVALID_TARGET;

        final double damage;
        // Example: amount 4 with power 1.5 deals 6 when power scaling is on, and 4 when it is off.
        if (this.powerAffectsDamage) {
            damage = this.amount.get(data, target) * data.getPower();
        } else {
            damage = this.amount.get(data, target);
        }

        // The final number goes to the inherited doDamage unchanged, and this class applies no
        // further adjustment.
        this.doDamage(data, target, damage);

        MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "+ DamageMechanic fired for {0} with {1} power", damage, data.getPower());

        return SkillResult.SUCCESS;
    }

}
