/*
 * Changes the damage of the attack that triggered the current skill instead of dealing new damage.
 * The constructor sorts the configured damage type into one of three targets: plain physical
 * damage, one named damage type, or all damage. It also parses the action into a StatModifierType.
 * At cast time the attack metadata is taken from the trigger and the amount placeholder is
 * resolved. The chosen modifier is then applied to the base damage, a per-type multiplier, the
 * bonus damage map or the overall damage modifier.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.damage.DamageModifyingMechanic;
import io.lumine.mythic.core.skills.stats.StatModifierType;
import io.lumine.mythic.core.skills.triggers.SkillTriggerMetadata;
import io.lumine.mythic.core.skills.triggers.meta.EntityAttackMetadata;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
        author = "Skillsmith",
        name = "modifyDamage",
        aliases = {"modDamage"},
        description = "Modifies the current trigger's damage"
)
public class DamageModMechanic extends DamageModifyingMechanic implements INoTargetSkill {

    //
    // FIELDS
    //

    private PlaceholderDouble amount;
    // Parsed from action, mod or m, with ADDITIVE as the default; it stays null when the string is
    // missing or the lookup fails.
    private StatModifierType modifier;
    private PlaceholderString damageType;
    // True only when the damage type is the static value ALL; in that case damageType is cleared
    // to null.
    private boolean modAllDamage;

    //
    // CONSTRUCTOR
    //

    public DamageModMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        this.setThreadSafetyLevel(ThreadSafetyLevel.SYNC_ONLY);

        amount = mlc.getPlaceholderDouble(new String[]{"amount", "a"}, 1D);
        damageType = mlc.getPlaceholderString(new String[]{"damagetype", "type", "dt", "t"}, "ALL");
        // A static PHYSICAL in any case, or a null placeholder, goes to the else branch and leaves
        // physical mode. A static ALL switches to all-damage mode. Any other static name, and any
        // non-static placeholder, is kept and resolved on each cast.
        if (damageType != null && ( !damageType.isStatic() || !damageType.get().equalsIgnoreCase("PHYSICAL"))) {
            if (damageType.isStatic() && damageType.get().equalsIgnoreCase("ALL"))  {
                modAllDamage = true;
                damageType = null;
            }
        } else {
            // physical damage is handled without a damage type
            damageType = null;
        }

        String modifierType = mlc.getString(new String[]{"action", "mod", "m"}, StatModifierType.ADDITIVE.toString());
        if (modifierType == null) {
            MythicLogger.errorMechanicConfig(this, mlc, "Modifier type is required");
            return;
        }

        try {
            // Upper-casing lets config values in any case reach the lookup; a failed lookup is
            // caught and logged, leaving modifier unset.
            modifier = StatModifierType.get(modifierType.toUpperCase());
        } catch (Exception | Error ex) {
            MythicLogger.errorMechanicConfig(this, mlc, "Invalid modifier type specified!");
        }
    }

    //
    // CAST METHOD
    //

    @Override
    public SkillResult cast(SkillMetadata data) {
        // Async casts are rejected as INVALID_CONFIG before the trigger metadata is touched.
        if (data.isAsync()) return SkillResult.INVALID_CONFIG;

        SkillTriggerMetadata triggerMetadata = data.getTriggerMetadata();
        // Only attack triggers carry damage to change, so any other trigger returns
        // INVALID_CONFIG. After the modification, applyToSkillMetadata is called with this cast's
        // data.
        if (triggerMetadata instanceof EntityAttackMetadata) {
            EntityAttackMetadata entityAttackMetadata = (EntityAttackMetadata) triggerMetadata;
            doDamageModification(data, entityAttackMetadata);
            entityAttackMetadata.applyToSkillMetadata(data);
            return SkillResult.SUCCESS;
        }

        return SkillResult.INVALID_CONFIG;
    }

    //
    // INTERNAL METHODS
    //

    private void doDamageModification(SkillMetadata data, EntityAttackMetadata entityAttackMetadata){
        double amount = this.amount.get(data);
        String damageType = this.damageType == null ? null : this.damageType.get(data);
        // A resolved null type outside all-damage mode counts as physical damage.
        if (damageType == null && !modAllDamage) {
            switch (modifier) {
                case ADDITIVE:
                    MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC,"Modifying Physical Damage - Adding {0} ",amount);
                    entityAttackMetadata.setDamage(entityAttackMetadata.getDamage() + amount);
                    break;
                case ADDITIVE_MULTIPLIER:
                    MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC,"Modifying Physical Damage - Adding Multiplier {0} ",amount);
                    // Additive multipliers start from 0 when none is stored, so two casts with
                    // amount 0.5 leave a PHYSICAL multiplier of 1.0.
                    double current = entityAttackMetadata.getDamageMultiplier("PHYSICAL", 0D);
                    entityAttackMetadata.setDamageMultiplier("PHYSICAL",current + amount);
                    break;
                case COMPOUND_MULTIPLIER:
                    MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC,"Modifying Physical Damage - Multiplying by {0} ",amount);
                    // Compound multipliers start from 1, so amount 1.5 applied twice gives 2.25.
                    current = entityAttackMetadata.getDamageMultiplier("PHYSICAL", 1D);
                    entityAttackMetadata.setDamageMultiplier("PHYSICAL",current * amount);
                    break;
                // SETTER replaces the base damage outright, discarding earlier additions.
                case SETTER:
                    MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC,"Modifying Physical Damage - Setting to {0} ",amount);
                    entityAttackMetadata.setDamage(amount);
                    break;
                default:
                    break;
            }
        } else if (damageType != null) {
            switch (modifier) {
                case ADDITIVE:
                    MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC,"Modifying DamageType {0} - Adding {1} ",damageType, amount);
                    // Named types add into the bonus damage map instead of changing the base
                    // damage, starting from 0 for a type not yet present.
                    entityAttackMetadata.getBonusDamage().put(damageType, entityAttackMetadata.getBonusDamage().getOrDefault(damageType, 0.0) + amount);
                    break;
                case ADDITIVE_MULTIPLIER:
                    MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC,"Modifying DamageType {0} - Adding Multiplier {1} ", damageType, amount);
                    double current = entityAttackMetadata.getDamageMultiplier(damageType, 0D);
                    entityAttackMetadata.setDamageMultiplier(damageType, current + amount);
                    break;
                case COMPOUND_MULTIPLIER:
                    MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC,"Modifying DamageType {0} - Multiplying by {1} ", damageType, amount);
                    current = entityAttackMetadata.getDamageMultiplier(damageType, 1D);
                    entityAttackMetadata.setDamageMultiplier(damageType, current * amount);
                    break;
                case SETTER:
                    MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC,"Modifying DamageType {0} - Setting to {1} ", damageType, amount);
                    // SETTER overwrites only this type's bonus entry; base damage and other types
                    // are untouched.
                    entityAttackMetadata.getBonusDamage().put(damageType, amount);
                    break;
                default:
                    break;
            }
        } else if (modAllDamage) {
            switch (modifier) {
                case ADDITIVE:
                    MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC,"Modifying All Damage - Adding {0} ",amount);
                    // All-damage ADDITIVE changes base damage exactly as the physical case does;
                    // only the multiplier actions differ.
                    entityAttackMetadata.setDamage(entityAttackMetadata.getDamage() + amount);
                    break;
                case ADDITIVE_MULTIPLIER:
                    MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC,"Modifying All Damage - Adding Multiplier {0} ",amount);
                    // The multiplier actions here work on the single overall damage modifier
                    // instead of a per-type map entry, so amount 0.2 on a modifier of 1.0 gives
                    // 1.2.
                    entityAttackMetadata.setDamageModifier(entityAttackMetadata.getDamageModifier() + amount);
                    break;
                case COMPOUND_MULTIPLIER:
                    MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC,"Modifying All Damage - Multiplying by {0} ",amount);
                    entityAttackMetadata.setDamageModifier(entityAttackMetadata.getDamageModifier() * amount);
                    break;
                case SETTER:
                    MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC,"Modifying All Damage - Setting to {0} ",amount);
                    // SETTER sets that overall modifier to the amount, not the damage itself.
                    entityAttackMetadata.setDamageModifier(amount);
                    break;
                default:
                    break;
            }
        }
    }
}
