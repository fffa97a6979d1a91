/*
 * Spawns a hologram with placeholder text at an entity's location or at a given location, and
 * removes it after a stay time. Both cast methods go through playEffect, which gets the entity
 * when there is one so placeholders can resolve against it.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.holograms.IHologram;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDuration;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
        author = "Corvath",
        name = "hologram",
        aliases = {"summonhologram", "holo"},
        description = "Spawns a hologram at a target location."
)
public class HologramMechanic extends SkillMechanic implements ITargetedEntitySkill, ITargetedLocationSkill {

    @MythicField(
            name = "text",
            aliases = "t",
            description = "The text of the hologram",
            defValue = "Hologram Text Missing"
    )
    protected PlaceholderString holoText;

    @MythicField(
            name = "stayTime",
            aliases = {"time", "stay"},
            description = "The duration of the hologram",
            defValue = "100"
    )
    protected PlaceholderDuration stayTime;

    public HologramMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        // Marked SYNC_ONLY for the executor's thread-safety handling of this mechanic.
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
        this.holoText = mlc.getPlaceholderString(new String[]{"text", "t"}, "Hologram Text Missing");
        // The stay time is kept as a tick placeholder, resolved at each cast. The default of 100
        // ticks is five seconds at 20 ticks per second.
        this.stayTime = mlc.getPlaceholderDuration(new String[]{"staytime", "stay", "time"}, DurationUnit.TICKS, "100");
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

    protected void playEffect(SkillMetadata data, AbstractEntity target, AbstractLocation location) {
        // Location casts have no entity, so the text resolves against the metadata alone. Entity
        // casts also resolve it against the target.
        String text = target == null ? holoText.get(data) : holoText.get(data, target);

        IHologram hologram = MythicBukkit.inst().getHologramManager().createHologram("#MythicHologram", location, text);
        // With no hologram created there is nothing to remove, so no removal is scheduled.
        if (hologram == null) return;

        // Get Stay Time if defined
        if (this.stayTime != null) {

            int stayTime = target == null ? this.stayTime.get(data).getTicks() : this.stayTime.get(data, target).getTicks();

            // Removal runs on the sync scheduler after the resolved tick count. For example,
            // stay=100 terminates the hologram 100 ticks after it is created.
            Schedulers.sync().runLater(hologram::terminate, stayTime);
        }
    }
}
