/*
 * Changes the casting mob's threat toward an entity target. castAtEntity rejects the cast in these
 * cases: the caster is not an ActiveMob, the target is dead or has no health left, the caster has
 * no threat table, or the target is a mob in the caster's faction. Otherwise it resolves mode and
 * amount for the target and passes them to modifyThreat, which applies one change to the caster's
 * threat table according to the mode.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(author = "AuthorOne/AuthorTwo", name = "threat", aliases = { "threatchange", "threatmod" }, description = "Modifies the target entities' threat level")
public class ThreatMechanic extends SkillMechanic implements ITargetedEntitySkill {
    protected PlaceholderString mode;
    protected PlaceholderDouble amount;

    public ThreatMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);

        this.target_creative = false;
        // Mode defaults to add and amount to 1.0, so a bare threat line adds 1 threat to each
        // target.
        this.mode = mlc.getPlaceholderString(new String[]{"mode", "m"}, "add");
        this.amount = mlc.getPlaceholderDouble(new String[]{"amount", "a"}, 1.0);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if (!(data.getCaster() instanceof ActiveMob)) {
            return SkillResult.INVALID_TARGET;
        }

        ActiveMob am = (ActiveMob) data.getCaster();
        // Targets that are dead or at zero health or below are skipped with INVALID_TARGET.
        if (!target.isDead() && !(target.getHealth() <= 0)) {
            if (am.getThreatTable() == null)
                return SkillResult.INVALID_CONFIG;

            // The faction check applies only to active mob targets. A caster with a faction never
            // changes threat toward a target mob of the same faction.
            if (MythicBukkit.inst().getMobManager().isActiveMob(target)) {
                ActiveMob amt = MythicBukkit.inst().getMobManager().getMythicMobInstance(target);
                if (am.hasFaction()) {
                    if (am.getFaction().equals(amt.getFaction())) {
                        return SkillResult.INVALID_TARGET;
                    }
                }
            }

            // Both placeholders are resolved against the target, so each target can get its own
            // mode and amount.
            String mode = this.mode.get(data, target);
            double amount = this.amount.get(data, target);

            return modifyThreat(am.getThreatTable(), target, mode, amount);

        }
        return SkillResult.INVALID_TARGET;
    }

    protected SkillResult modifyThreat(ActiveMob.ThreatTable threatTable, AbstractEntity targetEntity, String mode, double amount) {
        // Mode is lowercased first, so ADD and add reach the same case.
        switch (mode.toLowerCase()) {
            case "add":
                // A negative add becomes a loss of the same size, so add with -5 calls threatLoss
                // with 5. Zero falls into the else branch and calls threatLoss with 0.
                if (amount > 0)
                    threatTable.threatGain(targetEntity, amount);
                else
                    threatTable.threatLoss(targetEntity, amount * -1);
                break;
            case "remove":
                // This mirrors add: remove with -5 calls threatGain with 5.
                if (amount > 0)
                    threatTable.threatLoss(targetEntity, amount);
                else
                    threatTable.threatGain(targetEntity, amount * -1);
                break;
            case "multiply":
                // Scales the current threat, so a threat of 10 with amount 1.5 becomes 15.
                threatTable.threatSet(targetEntity, threatTable.getThreat(targetEntity) * amount);
                break;
            case "divide":
                if (amount == 0) // Guard against division by zero
                    return SkillResult.CONDITION_FAILED;
                // Example: a threat of 10 with amount 4 becomes 2.5.
                threatTable.threatSet(targetEntity, threatTable.getThreat(targetEntity) / amount);
                break;
            case "set":
                threatTable.threatSet(targetEntity, amount);
                break;
            case "reset":
            case "delete":
                // Clears the entry by subtracting exactly the current threat through threatLoss,
                // instead of setting it.
                threatTable.threatLoss(targetEntity, threatTable.getThreat(targetEntity));
                break;
            case "taunt":
            case "forcetop":
            case "force":
            case "topthreat":
            case "top":
                threatTable.Taunt(targetEntity);
                break;
            // Unknown modes return INVALID_CONFIG and leave the table unchanged.
            default:
                return SkillResult.INVALID_CONFIG;
        }
        return SkillResult.SUCCESS;
    }
}
