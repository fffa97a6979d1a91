/*
 * Skill mechanic that sets whether a targeted living entity collides with other entities. The flag
 * is read once from the skill line. Each cast applies it only if the adapted target is a
 * LivingEntity.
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

@MythicMechanic(author = "SampleDev", name = "setcollidable", description = "Sets whether the mob is collidable")
public class SetCollidableMechanic extends SkillMechanic implements ITargetedEntitySkill {

    @MythicField(name = "collidable", aliases = {"c", "state", "value"}, description = "Whether the target can collide with entities", defValue = "false")
    protected boolean state;

    public SetCollidableMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        // Four keys feed one flag: collidable, c, state or value. With none given the default is
        // false, so a bare setcollidable line makes the target non-collidable.
        this.state = mlc.getBoolean(new String[]{"collidable", "c", "state", "value"}, false);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // Only a LivingEntity is changed; other entity types are skipped.
        Object adapted = BukkitAdapter.adapt(target);
        // The instanceof test also maps a null adapt result to null, so such targets fall through
        // without an exception.
        LivingEntity livingEntity = adapted instanceof LivingEntity ? (LivingEntity) adapted : null;
        if (livingEntity != null) {
            livingEntity.setCollidable(state);
        }
        // SUCCESS is returned for skipped targets too, so the result does not show whether
        // anything changed.
        return SkillResult.SUCCESS;
    }
}
