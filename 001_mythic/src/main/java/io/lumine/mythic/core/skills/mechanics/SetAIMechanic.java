/*
 * Skill mechanic that turns a targeted entity's AI on or off. The flag is read once from the skill
 * line when the mechanic is built. Each cast converts the target to a Bukkit LivingEntity and
 * passes the setAI call to Schedulers.ensureSync instead of calling it directly.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.entity.LivingEntity;

@MythicMechanic(author = "ExampleDev", name = "setai", aliases = "ai", description = "Sets whether the mob utilizes AI (ai=true/false)")
public class SetAIMechanic extends SkillMechanic implements ITargetedEntitySkill {

    @MythicField(name = "ai", aliases = {"state", "value"}, description = "Whether AI is enabled for the target mob", defValue = "false")
    protected boolean state;

    public SetAIMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        // Any of the keys ai, state or value sets the flag. With none given it defaults to false,
        // so a bare setai line disables AI.
        this.state = mlc.getBoolean(new String[]{"ai", "state", "value"}, false);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        LivingEntity livingEntity = (LivingEntity) BukkitAdapter.adapt(target);
        if (livingEntity != null) {
            Schedulers.ensureSync(livingEntity, () -> livingEntity.setAI(this.state));
        }
        // SUCCESS is returned even when the adapted entity is null and nothing is changed.
        return SkillResult.SUCCESS;
    }
}
