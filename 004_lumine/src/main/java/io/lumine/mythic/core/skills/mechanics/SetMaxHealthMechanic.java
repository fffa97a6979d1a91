/*
 * Sets a living target's maximum health, either on its own or while scaling the current health to
 * match. The mode is parsed once in the constructor and cast switches on it. STATIC changes only
 * the maximum. SCALE also moves the current health so that its ratio to the maximum stays the
 * same. Targets that are not living are skipped but still return SUCCESS.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
            author = "Corvin Hale",
            name = "setMaxHealth",
            aliases = { "setMaxHp" },
            description = "Sets the target's max health"
    )

public class SetMaxHealthMechanic extends SkillMechanic implements ITargetedEntitySkill {
    private PlaceholderDouble amount;
    private Mode mode;

    // STATIC sets only the maximum; SCALE also rescales the current health.
    private enum Mode {
        STATIC,
        SCALE,
    }

    public SetMaxHealthMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

        // The amount defaults to 1.0 when neither amount nor a is given.
        this.amount = mlc.getPlaceholderDouble(new String[]{"amount", "a"}, 1.0D);

        String mode = mlc.getString(new String[]{"mode", "m"}, "STATIC");

        try {
            // Mode names are upper-cased before lookup, so matching ignores case. An unknown name
            // falls back to STATIC and logs "Invalid mode" once, at load time.
            this.mode = SetMaxHealthMechanic.Mode.valueOf(mode.toUpperCase());
        } catch (Exception | Error ex) {
            this.mode = Mode.STATIC;
            MythicLogger.errorMechanicConfig(this, mlc, "Invalid mode");
        }
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if (target.isLiving()) {
            switch (this.mode) {
                case STATIC:
                    target.setMaxHealth(this.amount.get(data, target));
                    break;
                case SCALE:
                    // Keep the current health at the same fraction of the new maximum
                    double newMaxHealth = this.amount.get(data, target);
                    double oldHealth = target.getHealth();
                    double oldMaxHealth = target.getMaxHealth();
                    // For example, 15 of 20 health gives 0.75, so a new maximum of 40 sets health
                    // to 30.
                    double percent = oldHealth / oldMaxHealth;
                    double newHealth = newMaxHealth * percent;
                    target.setMaxHealth(newMaxHealth);
                    target.setHealth(newHealth);
                    break;
            }
        }

        // SUCCESS is returned for targets that are not living as well.
        return SkillResult.SUCCESS;
    }
}
