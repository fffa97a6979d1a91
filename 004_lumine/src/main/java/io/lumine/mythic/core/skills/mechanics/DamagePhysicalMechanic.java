/*
 * Makes the caster strike a target as an entity attack tagged melee. The base damage comes from,
 * in order: a forced value, the attacker's attack damage attribute, an active mob's damage stat,
 * or 1.0. Power and player attack cooldown scaling apply only when no forced damage is set, and
 * the cooldown is folded into the multiplier rather than the damage. The final damage and
 * multiplier are passed separately to the inherited doDamage.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderBoolean;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.adapters.BukkitAttribute;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.damage.DamagingMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;

@MythicMechanic(
        author = "Skillsmith",
        name = "physicalDamage",
        aliases = {"meleeHit", "hit"},
        description = "")
public class DamagePhysicalMechanic extends DamagingMechanic implements ITargetedEntitySkill {
    //
    // FIELDS
    //
    @MythicField(
            name = "multiplier",
            aliases = { "m" },
            description = "The percentage of damage to deal",
            defValue = "1")
    protected PlaceholderDouble multiplier;

    @MythicField(
            name = "forcedDamage",
            aliases = { "fd, forced" },
            description = "Forces the damage to be the amount specified, regardless of the damage of the entity"
    )
    protected PlaceholderDouble forcedDamage;

    @MythicField(
            name = "scaleByAttackCooldown",
            aliases = {"fd, forced"},
            description = "Scales the damage by the weapon's attack cooldown"
    )
    protected PlaceholderBoolean scaleByAttackCooldown;

    //
    // CONSTRUCTOR
    //

    public DamagePhysicalMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
        // Skill triggers on the hit are on by default; triggerskills=false or ts=false turns them
        // off.
        this.triggerSkills = mlc.getBoolean(new String[]{"triggerskills", "ts"}, true);
        this.multiplier = mlc.getPlaceholderDouble(new String[]{"multiplier", "m"}, 1D);
        // A default of 0 means no forced damage, because only a nonzero resolved value takes the
        // forced path.
        this.forcedDamage = mlc.getPlaceholderDouble(new String[]{"forcedDamage", "fd", "forced"}, 0D);
        this.scaleByAttackCooldown = mlc.getPlaceholderBoolean(new String[]{"scaleByAttackCooldown", "sbac"}, false);

        this.cause = EntityDamageEvent.DamageCause.ENTITY_ATTACK;
        tags.add("melee");
    }

    //
    // LOGIC
    //

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if (target.isDead() || target.getHealth() <= 0) return SkillResult.INVALID_TARGET;

        SkillCaster caster = data.getCaster();
        if (caster instanceof ActiveMob) {
            ActiveMob casterMob = (ActiveMob) caster;
            // An active mob already flagged as using a damage skill is refused before any damage
            // is computed.
            if (casterMob.isUsingDamageSkill()) return SkillResult.INVALID_TARGET;
        }

        AbstractEntity attacker = caster.getEntity();

        double damage;
        double multiplier = this.multiplier.get(data, target);

        // Forced damage is used as it stands: power and attack cooldown are not applied, though
        // the multiplier still is.
        if (forcedDamage.get(data, target) != 0) {
            damage = forcedDamage.get(data, target);
        } else {
            if (attacker.isLiving()) {
                // Living attackers use the current ATTACK_DAMAGE attribute value; entities without
                // that attribute fall back to the mob damage stat or to 1.0.
                AttributeInstance dmgAtt = ((LivingEntity) attacker.getBukkitEntity()).getAttribute(BukkitAttribute.getAttribute("ATTACK_DAMAGE"));
                if (dmgAtt != null) {
                    damage = dmgAtt.getValue();
                } else if (caster instanceof ActiveMob) {
                    ActiveMob casterMob = (ActiveMob) caster;
                    damage = casterMob.getDamage();
                } else {
                    damage = 1.0;
                }
            } else if (caster instanceof ActiveMob) {
                ActiveMob casterMob = (ActiveMob) caster;
                damage = casterMob.getDamage();
            } else {
                damage = 1.0;
            }
            // For example, an attack damage of 6 at power 2 becomes 12 here when
            // powerAffectsDamage is on.
            if (powerAffectsDamage) damage *= data.getPower();

            if (scaleByAttackCooldown.get(data, target) && caster.getEntity().isPlayer()) {
                double cdMultiplier;
                // The cooldown is read from the player only when the cast data has no
                // hit-attack-cooldown variable yet. That first read is cached in the variable, and
                // the item recharge is reset right after it. Later targets sharing the same
                // variables reuse the cached value.
                if (data.getVariables().has("hit-attack-cooldown")) {
                    cdMultiplier = data.getVariables().getDouble("hit-attack-cooldown");
                } else {
                    Player player = (Player) caster.getEntity().asPlayer().getBukkitEntity();
                    cdMultiplier = player.getAttackCooldown();
                    data.getVariables().putDouble("hit-attack-cooldown", cdMultiplier);
                    MythicBukkit.inst().getVolatileCodeHandler().getItemHandler().resetItemRecharge(player);
                }
                // Cooldown scales the multiplier, not the damage: a multiplier of 1 with a
                // cooldown value of 0.5 becomes 0.5.
                multiplier *= cdMultiplier;
            }
        }

        MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "+ DamageBaseMechanic fired for {0} with {1} power", damage, data.getPower());
        this.doDamage(data, target, damage, multiplier);

        return SkillResult.SUCCESS;
    }
}
