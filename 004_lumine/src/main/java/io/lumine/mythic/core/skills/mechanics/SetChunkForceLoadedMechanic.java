/*
 * Sets or clears the force-loaded flag on the chunk that contains a target location, using the
 * Bukkit chunk API through the adapter. The flag comes from the config and defaults to true, so
 * the chunk is force-loaded unless the config says loaded=false. The mechanic is marked sync-only.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.Location;

@MythicMechanic(
        author = "Corvin Hale",
        name = "setchunkforceloaded",
        description = "Sets the force-loaded status of a location's chunk"
)
public class SetChunkForceLoadedMechanic extends SkillMechanic implements ITargetedLocationSkill {
    private boolean loaded;

    public SetChunkForceLoadedMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

        // Read from the keys loaded or l; true force-loads the chunk and false clears the flag.
        this.loaded = mlc.getBoolean(new String[]{"loaded", "l"}, true);
    }

    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
        Location bukkitLocation = BukkitAdapter.adapt(target);
        // The chunk is loaded before its flag changes, so a chunk that was unloaded ends up loaded
        // even when loaded is false.
        bukkitLocation.getChunk().load();
        bukkitLocation.getChunk().setForceLoaded(loaded);
        return SkillResult.SUCCESS;
    }
}
