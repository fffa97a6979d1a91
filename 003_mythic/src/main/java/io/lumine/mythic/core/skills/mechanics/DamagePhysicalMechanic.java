/*
 * Deals a melee-style hit whose size comes from the caster's own attack strength rather than from
 * a fixed amount. castAtEntity settles on a base damage and a multiplier, then passes both to the
 * inherited doDamage. That call uses the ENTITY_ATTACK cause and the "melee" tag set in the
 * constructor. When damage is scaled by attack cooldown, the first target reads the cooldown and
 * stores it in the skill variables, and later targets of the same cast reuse that stored value.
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
import io.lumine.mythic.bukkit.listeners.triggers.DamageTriggerListeners;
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

@MythicMechanic(author = "Velkaro", name = "physicalDamage", aliases = {"meleeHit", "hit"},
        description = "")
public class DamagePhysicalMechanic extends DamagingMechanic implements ITargetedEntitySkill {

    @MythicField(name = "multiplier",
            aliases = {"m"},
            description = "The percentage of damage to deal",
            defValue = "1")
    protected PlaceholderDouble multiplier;

    @MythicField(name = "forcedDamage",
            aliases = {"fd, forced"},
            description = "Forces the damage to be the amount specified, regardless of the damage of the entity")
    protected PlaceholderDouble forcedDamage;

    @MythicField(name = "scaleByAttackCooldown",
            aliases = {"sbac"},
            description = "Scales the damage by the weapon's attack cooldown")
    protected PlaceholderBoolean scaleByAttackCooldown;

    public DamagePhysicalMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

        this.triggerSkills = mlc.getBoolean(new String[] {"triggerskills", "ts"}, true);
        this.multiplier = mlc.getPlaceholderDouble(new String[] {"multiplier", "m"}, 1);
        // A forced value of 0, the default, means "not forced"; any other number replaces the
        // damage worked out from the caster.
        this.forcedDamage = mlc.getPlaceholderDouble(new String[] {"forcedDamage", "fd", "forced"}, 0);
        this.scaleByAttackCooldown = mlc.getPlaceholderBoolean(new String[] {"scaleByAttackCooldown", "sbac"}, false);

        this.cause = EntityDamageEvent.DamageCause.ENTITY_ATTACK;
        this.tags.add("melee");
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // Targets that are already dead or have no health left are rejected before any damage is
        // calculated.
        if (target.isDead() || target.getHealth() <= 0) {
            return SkillResult.INVALID_TARGET;
        }

        SkillCaster caster = data.getCaster();
        if (caster instanceof ActiveMob am) {
            // While the casting mob is flagged as already using a damage skill, this hit is
            // refused with INVALID_TARGET.
            if (am.isUsingDamageSkill()) {
                return SkillResult.INVALID_TARGET;
            }
        }

        double damage = 0D;
        AbstractEntity entity = caster.getEntity();

        double multiplier = this.multiplier.get(data, target);

        // A forced amount skips the whole caster-based branch, so neither power nor attack
        // cooldown changes it; the multiplier still applies.
        if (this.forcedDamage.get(data, target) != 0) {
            damage = this.forcedDamage.get(data, target);
        } else {

            // Base damage falls back in this order: the caster's ATTACK_DAMAGE attribute, then the
            // mob's configured damage, then 1. For example, a living caster with no such attribute
            // that is not a Mythic mob starts from 1.
            if (entity.isLiving()) {
                LivingEntity liv = (LivingEntity) entity.getBukkitEntity();
                AttributeInstance attr = liv.getAttribute(BukkitAttribute.getAttribute("ATTACK_DAMAGE"));
                if (attr != null) {
                    damage = attr.getValue();
                } else if (caster instanceof ActiveMob am) {
                    damage = am.getDamage();
                } else {
                    damage = 1D;
                }
            } else if (caster instanceof ActiveMob am) {
                damage = am.getDamage();
            } else {
                damage = 1D;
            }

            if (this.powerAffectsDamage) {
                damage *= data.getPower();
            }

            // Worked example: attribute 6, power 2 with power scaling on, multiplier 1 and a
            // half-charged swing of 0.5 gives damage 12 and multiplier 0.5 passed to doDamage.
            if (this.scaleByAttackCooldown.get(data, target) && caster.getEntity().isPlayer()) {
                double cdMultiplier;
                // Once a value is stored for this cast, every further target reuses it, so the
                // live cooldown is read and reset at most once per cast.
                if (data.getVariables().has("hit-attack-cooldown")) {
                    cdMultiplier = data.getVariables().getDouble("hit-attack-cooldown");
                } else {
                    Player player = (Player) caster.getEntity().asPlayer().getBukkitEntity();
                    // A cooldown captured before the attack is used if one is waiting for this
                    // player, and consuming it removes it so it cannot apply to a later cast.
                    Double preAttackCd = DamageTriggerListeners.consumePreAttackCooldown(player.getUniqueId());
                    if (preAttackCd != null) {
                        cdMultiplier = preAttackCd;
                    } else {
                        cdMultiplier = player.getAttackCooldown();
                        // After the live cooldown is read, the player's item recharge is reset
                        // through the volatile code handler.
                        MythicBukkit.inst().getVolatileCodeHandler().getItemHandler().resetItemRecharge(player);
                    }

                    data.getVariables().putDouble("hit-attack-cooldown", cdMultiplier);
                }

                multiplier *= cdMultiplier;
            }
        }

        MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "+ DamageBaseMechanic fired for {0} with {1} power", damage,
                data.getPower());
        // Base damage and multiplier go to doDamage as separate values, and SUCCESS is returned
        // once the call completes.
        this.doDamage(data, target, damage, multiplier);
        return SkillResult.SUCCESS;
    }

}
