/*
 * Deals damage to a target entity, scaled from the caster's own damage stat when the caster is an
 * ActiveMob. castAtEntity first rejects dead targets. It then resolves the multiplier for this
 * cast and target, computes the amount and hands it to doDamage from DamagingMechanic.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.damage.DamagingMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
        author = "Sample Author",
        name = "baseDamage",
        aliases = {"bd","weaponDamage","wd"},
        description = "Deals a percent of the mob's damage stat as damage")
public class BaseDamageMechanic extends DamagingMechanic implements ITargetedEntitySkill {

    // Placeholder value resolved per cast against the skill data and target, so it can differ
    // between targets; it defaults to 1.0 when neither key is given.
    @MythicField(
            name = "multiplier",
            aliases = {"m"},
            description = "The percentage of damage to deal",
            defValue = "1"
    )
    protected PlaceholderDouble multiplier;

    public BaseDamageMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        // Marks this mechanic as SYNC_ONLY, so the executor must run it on the main thread.
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
        this.multiplier = mlc.getPlaceholderDouble(new String[]{"multiplier","m"}, 1.0);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // Targets that are dead or at zero or negative health get INVALID_TARGET before any damage
        // is computed.
        if (target.isDead() || target.getHealth() <= 0) {
            return SkillResult.INVALID_TARGET;
        }
        SkillCaster caster = data.getCaster();
        double multiplier = this.multiplier.get(data,target);

        if(caster instanceof ActiveMob) {
            ActiveMob activeMob = (ActiveMob) caster;
            // A mob already flagged as using a damage skill is refused, and no damage is dealt in
            // that case.
            if (activeMob.isUsingDamageSkill()) {
                return SkillResult.INVALID_TARGET;
            }

            // The mob's damage stat is scaled by both multiplier and power, e.g. damage 10,
            // multiplier 1.5, power 2 gives 30.
            double damage = (activeMob.getDamage() * multiplier) * data.getPower();

            MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "+ BaseDamageMechanic fired for {0} with {1} power", damage,data.getPower());
            doDamage(data, target, damage);
        } else {

            // Without a mob damage stat, the multiplier acts as a flat amount, e.g. multiplier
            // 1.5, power 2 gives 3.
            double damage = multiplier * data.getPower();

            MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "+ BaseDamageMechanic fired for {0} with {1} power", damage,data.getPower());
            doDamage(data, target, damage);
        }
        return SkillResult.SUCCESS;
    }
}
