/*
 * Deals damage to one living target, scaled from a base value. The base is the caster entity's
 * damage stat when useAttribute is set, otherwise an active mob's damage stat, otherwise the
 * multiplier alone as flat damage. The line settings are read once in the constructor. Each cast
 * resolves the multiplier placeholder against the current metadata and target, then passes the
 * final amount to the inherited doDamage.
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
        author = "Skillsmith",
        name = "baseDamage",
        aliases = { "bd", "weaponDamage", "wd" },
        description = "Deals a percent of the mob's damage stat as damage")
public class DamageBaseMechanic extends DamagingMechanic implements ITargetedEntitySkill {

    @MythicField(
            name = "multiplier",
            aliases = { "m" },
            description = "The percentage of damage to deal",
            defValue = "1"
    )
    protected PlaceholderDouble multiplier;

    // Read from useAttribute, attribute or attr, and false by default; when true it takes
    // precedence over the active mob path below.
    protected boolean useAttribute;

    public DamageBaseMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
        multiplier = mlc.getPlaceholderDouble(new String[]{"multiplier", "m"}, 1D);
        useAttribute = mlc.getBoolean(new String[] {"useAttribute", "attribute", "attr"}, false);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if (target.isDead() || target.getHealth() <= 0) return SkillResult.INVALID_TARGET;
        SkillCaster caster = data.getCaster();
        double multiplier = this.multiplier.get(data, target);

        // Attribute path: an entity damage of 8 with multiplier 0.5 and power 2 gives 8 when
        // powerAffectsDamage is on and 4 when it is off. This path does not check
        // isUsingDamageSkill.
        if (useAttribute) {
            double damage = data.getCaster().getEntity().getDamage();
            damage *= (powerAffectsDamage ? multiplier * data.getPower() : multiplier);
            MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "+ DamageBaseMechanic fired for {0} with {1} power", damage, data.getPower());
            this.doDamage(data, target, damage);
            return SkillResult.SUCCESS;
        }

        if (caster instanceof ActiveMob) {
            ActiveMob casterMob = (ActiveMob) caster;
            // An active mob flagged as already using a damage skill gets INVALID_TARGET and deals
            // nothing.
            if (casterMob.isUsingDamageSkill()) return SkillResult.INVALID_TARGET;
            double damage = (powerAffectsDamage ? casterMob.getDamage() * multiplier * data.getPower(): casterMob.getDamage() * multiplier);
            MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "+ DamageBaseMechanic fired for {0} with {1} power", damage, data.getPower());
            this.doDamage(data, target, damage);
        } else {
            // Without a mob damage stat the multiplier becomes the damage itself: multiplier 4 at
            // power 1.5 deals 6 when power counts and 4 otherwise.
            double damage = (powerAffectsDamage ? multiplier * data.getPower(): multiplier);
            MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "+ DamageBaseMechanic fired for {0} with {1} power", damage, data.getPower());
            this.doDamage(data, target, damage);
        }
        return SkillResult.SUCCESS;
    }
}
