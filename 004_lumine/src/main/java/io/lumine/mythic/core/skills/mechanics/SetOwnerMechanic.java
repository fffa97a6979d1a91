/*
 * Makes the target the owner of the casting mob. For an ActiveMob caster it records the target's
 * UUID as the owner. When the target is a player, it also tames a wolf, parrot or (from 1.14) cat
 * caster to that player. Health and max health are captured before these changes and written back
 * afterwards. Casters that are not ActiveMob are left untouched, and every path returns SUCCESS.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.entity.Cat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Parrot;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;

@MythicMechanic(
        author = "Corvin",
        name = "setOwner",
        description = "Sets the caster's owner to the target entity"
)
public class SetOwnerMechanic extends SkillMechanic implements ITargetedEntitySkill {

    public SetOwnerMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        SkillCaster skillCaster = data.getCaster();
        if (skillCaster instanceof ActiveMob am) {
            // Snapshot taken before setOwner and taming; both values are restored below.
            double maxHealth = am.getEntity().getMaxHealth();
            double currentHealth = am.getEntity().getHealth();
            am.setOwner(target.getUniqueId());
            // Non-player targets get only the UUID owner. The Bukkit tame owner must be a Player,
            // and the casts below rely on this check.
            if (target.isPlayer()) {
                Entity entity = data.getCaster().getEntity().getBukkitEntity();
                // Wolves and parrots are checked with no version gate. The Cat branch is reached
                // only on 1.14 or later.
                if (entity instanceof Wolf) {
                    ((Wolf) entity).setOwner((Player) target.getBukkitEntity());
                    ((Wolf) entity).setTamed(true);
                } else if (entity instanceof Parrot) {
                    ((Parrot) entity).setOwner((Player) target.getBukkitEntity());
                    ((Parrot) entity).setTamed(true);
                } else if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_14) && entity instanceof Cat) {
                    ((Cat) entity).setOwner((Player) target.getBukkitEntity());
                    ((Cat) entity).setTamed(true);
                }
            }
            // Max health is restored before current health, so the saved current value is not cut
            // down by a lower maximum in between.
            am.getEntity().setMaxHealth(maxHealth);
            am.getEntity().setHealth(currentHealth);
            return SkillResult.SUCCESS;
        }
        return SkillResult.SUCCESS;
    }
}
