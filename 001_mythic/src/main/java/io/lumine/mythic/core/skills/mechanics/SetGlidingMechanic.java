/*
 * Sets the gliding state of living targets to one configured boolean, which defaults to true.
 * Non-living targets are skipped, but the cast still returns SUCCESS.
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
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.entity.LivingEntity;

@MythicMechanic(author = "Kestrel", name = "setGliding", description = "Sets the target entity's gliding state")
public class SetGlidingMechanic extends SkillMechanic implements ITargetedEntitySkill {
    @MythicField(
            name = "gliding",
            aliases = "g",
            description = "Whether the target entity should glide",
            defValue = "true")
    protected boolean gliding;

    public SetGlidingMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        // Read once at load rather than as a placeholder, so every cast applies the same value; an
        // absent key means gliding is switched on.
        this.gliding = mlc.getBoolean(new String[] { "gliding", "g" }, true);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if (target.isLiving()) {
            // The isLiving guard above is what makes this cast to the Bukkit LivingEntity hold.
            LivingEntity e = (LivingEntity) BukkitAdapter.adapt(target);
            e.setGliding(gliding);
        }
        // Returned for skipped targets too, so a non-living target is not reported as invalid.
        return SkillResult.SUCCESS;
    }
}
