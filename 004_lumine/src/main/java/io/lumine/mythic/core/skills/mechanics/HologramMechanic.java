/*
 * Spawns a one-line hologram at a skill target's location and removes it after a configured delay.
 * Entity casts and location casts both go through playEffect; an entity cast also passes the
 * entity so its placeholders can resolve against it. Text and delay are read once, in the
 * constructor, and reused on every cast.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.holograms.Hologram;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Collections;

@MythicMechanic(author = "Ashford", name = "hologram", aliases = { "summonhologram", "holo" }, description = "Spawns a hologram at a target location.")
public class HologramMechanic extends SkillMechanic implements ITargetedEntitySkill, ITargetedLocationSkill {
    @MythicField(name = "text", aliases = "t", description = "The text of the hologram", defValue = "Hologram Text Missing")
    protected PlaceholderString holoText;
    @MythicField(name = "stayTime", aliases = { "time", "stay" }, description = "The duration of the hologram", defValue = "100")
    protected Integer stayTime;

    public HologramMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        // Marks this mechanic as main-thread only, so its spawning and scheduling run
        // synchronously.
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

        this.holoText = mlc.getPlaceholderString(new String[]{"text", "t"}, "Hologram Text Missing");
        // Any of the three keys sets the delay; with none present it defaults to 100.
        this.stayTime = mlc.getInteger(new String[]{"staytime", "stay", "time"}, 100);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        this.playEffect(data, target, target.getLocation());
        return SkillResult.SUCCESS;
    }

    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
        this.playEffect(data, null, target);
        return SkillResult.SUCCESS;
    }

    protected void playEffect(SkillMetadata data, AbstractEntity target, AbstractLocation l) {
        // A location cast has no entity, so placeholders resolve from the skill metadata alone.
        String texts = target == null ? this.holoText.get(data) : this.holoText.get(data, target);

        // The resolved text is wrapped as a single-element list, so the hologram always shows
        // exactly one line.
        Hologram hologram = Hologram.create(l.toPosition(), Collections.singletonList(texts));
        hologram.spawn();

        // A null delay skips the removal task, leaving the hologram spawned.
        if (this.stayTime != null)
            Schedulers.sync().runLater(() -> {
                hologram.terminate();
                hologram.despawn();
            }, this.stayTime.intValue());
    }
}
