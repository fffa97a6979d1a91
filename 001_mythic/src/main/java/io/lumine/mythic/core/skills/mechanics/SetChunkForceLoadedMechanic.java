/*
 * Skill mechanic that sets or clears the force-loaded flag of the chunk containing a targeted
 * location. The flag is read once at construction and defaults to true. Each cast loads the chunk
 * and then applies the flag.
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
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.Location;

@MythicMechanic(author = "SampleDev", name = "setchunkforceloaded", description = "Sets the force-loaded status of a location's chunk")
public class SetChunkForceLoadedMechanic extends SkillMechanic implements ITargetedLocationSkill {

    @MythicField(name = "loaded", aliases = "l", description = "Whether the target chunk should be force-loaded", defValue = "true")
    private boolean loaded;

    public SetChunkForceLoadedMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        // Sync-only because loading a chunk and changing its force-load flag both act on the
        // world.
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
        // A bare setchunkforceloaded line, with neither loaded nor l given, force-loads the chunk;
        // loaded=false releases it.
        this.loaded = mlc.getBoolean(new String[]{"loaded", "l"}, true);
    }

    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
        Location bukkitLocation = BukkitAdapter.adapt(target);
        // First we ensure the chunk is loaded, then set force loaded
        bukkitLocation.getChunk().load();
        bukkitLocation.getChunk().setForceLoaded(loaded);
        // The result is SUCCESS whether or not the flag actually changed, for instance when the
        // chunk was already force-loaded.
        return SkillResult.SUCCESS;
    }
}
