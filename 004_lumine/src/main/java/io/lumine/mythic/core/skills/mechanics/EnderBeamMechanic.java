/*
 * Draws an end crystal's beam from the caster to a target entity or location for a set number of
 * ticks. Each cast creates an Animator, whose constructor spawns an invulnerable crystal at the
 * caster and schedules itself on the main thread every tick. On each run, the Animator moves the
 * crystal back to the source, re-aims the beam at the target's current position and counts one
 * tick. Once the count passes the duration, it removes the crystal and stops its task.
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
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.volatilecode.VolatileEntityType;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.tasks.Task;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.Location;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Entity;

@MythicMechanic(
        author = "ExampleAuthor",
        name = "effect:enderbeam",
        aliases = "enderbeam",
        description = "Creates an endercrystal beam pointing at the target"
)
public class EnderBeamMechanic extends SkillMechanic implements ITargetedEntitySkill, ITargetedLocationSkill {

    @MythicField(
            name = "duration",
            aliases = { "d" },
            description = "The duration of the enderbeam effect",
            defValue = "60"
    )
    protected PlaceholderInt duration;

    @MythicField(
            name = "yOffset",
            aliases = { "yo", "y" },
            description = "The y-offset of the enderbeam effect",
            defValue = "0"
    )
    protected PlaceholderFloat yOffset;

    public EnderBeamMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

        // Duration counts runs of the repeating task below, which fires once per interval of 1;
        // the default is 60.
        duration = mlc.getPlaceholderInteger(new String[]{"duration", "d"}, 60);
        yOffset = mlc.getPlaceholderFloat(new String[]{"yoffset", "yo", "y"}, 0f);
    }

    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
        // castAtLocation resolves the duration from the skill data alone, while castAtEntity also
        // resolves it against the target; in both, the caster's entity is the beam source.
        new Animator(BukkitAdapter.adapt(data.getCaster().getEntity()), BukkitAdapter.adapt(target), this.duration.get(data));
        return SkillResult.SUCCESS;
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        new Animator(BukkitAdapter.adapt(data.getCaster().getEntity()), BukkitAdapter.adapt(target), this.duration.get(data, target));
        return SkillResult.SUCCESS;
    }

    /**
     * Holds the state of one beam; each constructor sets one of locationSource or entitySource and
     * one of location or entity, and run prefers the location fields when they are non-null.
     */
    private class Animator implements Runnable {
        private EnderCrystal crystal;
        private Location locationSource;
        private Entity entitySource;
        private Entity entity;
        private Location location;
        private int interval = 1;
        private int duration;
        private int iteration;
        private Task taskId;

        public Animator(Entity source, Location location, int duration) {
            this.entitySource = source;
            this.location = location;
            this.start(duration);
        }

        public Animator(Entity source, Entity entity, int duration) {
            this.entitySource = source;
            this.entity = entity;
            this.start(duration);
        }

        public Animator(Location source, Location location, int duration) {
            this.locationSource = source;
            this.location = location;
            this.start(duration);
        }

        public Animator(Location source, Entity entity, int duration) {
            this.locationSource = source;
            this.entity = entity;
            this.start(duration);
        }

        protected void start(int duration) {
            // The crystal spawns at the source entity raised by yOffset; hiding its base leaves
            // only the crystal and beam visible, and invulnerability keeps it from being destroyed
            // during the effect.
            this.crystal = (EnderCrystal)this.entitySource.getWorld().spawnEntity(this.entitySource.getLocation().add(0.0, yOffset.get(), 0.0), VolatileEntityType.END_CRYSTAL);
            this.crystal.setShowingBottom(false);
            this.crystal.setInvulnerable(true);
            this.duration = duration;
            this.iteration = 0;
            // Scheduling comes last, so every field run reads is already set.
            this.taskId = Schedulers.sync().runRepeating(this, 0, this.interval);
        }

        @Override
        public void run() {
            // The test is strictly greater-than, so a duration of 60 gives 61 updates (iterations
            // 0 to 60) and removal on the 62nd run.
            if (this.iteration > this.duration) {
                this.crystal.remove();
                this.taskId.terminate();
            } else {
                Location source;
                if (this.locationSource != null)
                    source = this.locationSource;
                else
                    source = this.entitySource.getLocation();
                // yOffset resolves without skill data here and is re-read on every tick, matching
                // the offset used at spawn.
                source = source.add(0.0, yOffset.get(), 0.0);

                Location target;
                if (this.location != null)
                    target = this.location;
                else
                    target = this.entity.getLocation();

                // A failed teleport or aim is only printed; the iteration still advances below, so
                // the task still ends on schedule.
                try {
                    this.crystal.teleport(source);
                    this.crystal.setBeamTarget(target);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }

                ++this.iteration;
            }
        }
    }
}
