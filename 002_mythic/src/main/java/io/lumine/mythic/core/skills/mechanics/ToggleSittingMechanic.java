/*
 * Sets a target entity's sitting flag from a mode chosen once, when the skill line is parsed. The
 * constructor turns the configured state text into one of three modes. Each cast maps that mode to
 * a boolean, and it reads the entity's current state only in toggle mode.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Sittable;

@MythicMechanic(
        author    = "Robin Doe",
        name      = "togglesitting",
        aliases   = {"sit", "petsit", "petsitting"},
        description = "Sets or toggles the sitting state of a sittable entity (wolf, cat, parrot, fox, camel, panda)."
)
public class ToggleSittingMechanic extends SkillMechanic implements ITargetedEntitySkill {

    private final SitMode sitMode;

    private enum SitMode {
        TRUE, FALSE, TOGGLE
    }

    public ToggleSittingMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);

        // Reads the state under either key and defaults to "false". "toggle" in any case selects
        // TOGGLE. Otherwise Boolean.parseBoolean makes only "true" (any case) TRUE, so a value
        // such as "yes" or "1" becomes FALSE.
        String state = mlc.getString(new String[]{"setSitting", "state"}, "false");

        if ("toggle".equalsIgnoreCase(state)) {
            this.sitMode = SitMode.TOGGLE;
        } else if (Boolean.parseBoolean(state)) {
            this.sitMode = SitMode.TRUE;
        } else {
            this.sitMode = SitMode.FALSE;
        }
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // Non-living targets and living ones that cannot sit both return CONDITION_FAILED. Only
        // the Sittable branch reports SUCCESS.
        if (!target.isLiving()) {
            return SkillResult.CONDITION_FAILED;
        }

        LivingEntity entity = (LivingEntity) BukkitAdapter.adapt(target);

        if (entity instanceof Sittable sittable) {
            boolean next = switch (sitMode) {
                case TRUE   -> true;
                case FALSE  -> false;
                // Toggle reads the current state at cast time, so a sitting entity stands and a
                // standing one sits.
                case TOGGLE -> !sittable.isSitting();
            };

            sittable.setSitting(next);
            return SkillResult.SUCCESS;
        }

        return SkillResult.CONDITION_FAILED;
    }

}
