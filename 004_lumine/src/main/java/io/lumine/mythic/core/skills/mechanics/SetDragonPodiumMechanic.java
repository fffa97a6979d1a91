/*
 * Sets the podium location of an Ender Dragon caster to the targeted location. castAtLocation
 * first checks the server, then checks that the caster is a living entity whose Bukkit entity is
 * an EnderDragon. Only after both checks pass does it convert the location and apply it. Each
 * failed check returns its own SkillResult rather than throwing.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;

@MythicMechanic(
        author = "Belmont",
        name = "SetDragonPodium",
        aliases = {"setPodium", "podium"},
        description = "Sets the dragon podium"
)
public class SetDragonPodiumMechanic extends SkillMechanic implements ITargetedLocationSkill {

    public SetDragonPodiumMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
    }

    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
        // Both checks must pass. A non-Paper server, or Paper older than 1.18.2, yields
        // INVALID_VERSION before the caster is examined at all.
        if (!ServerVersion.isPaper() || !ServerVersion.isAfterOrEq(MinecraftVersions.v1_18_2)) {
            return SkillResult.INVALID_VERSION;
        }

        // A non-living caster fails here with CONDITION_FAILED, and a living caster that is not a
        // dragon fails the same way below.
        if (!(data.getCaster().getEntity().isLiving())) {
            return SkillResult.CONDITION_FAILED;
        }

        Entity entity = data.getCaster().getEntity().getBukkitEntity();

        if (!(entity instanceof EnderDragon dragon)) {
            return SkillResult.CONDITION_FAILED;
        }

        // The target is only read. BukkitAdapter converts the abstract location into a Bukkit
        // location for the dragon.
        dragon.setPodium(BukkitAdapter.adapt(target));

        return SkillResult.SUCCESS;
    }
}
