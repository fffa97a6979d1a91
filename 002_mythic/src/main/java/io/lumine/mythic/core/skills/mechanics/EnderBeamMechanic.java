/*
 * Draws an end crystal beam from the caster to a location or an entity for a set number of ticks.
 * Each cast builds an Animator, which spawns an invulnerable crystal at the caster's position
 * raised by yOffset. The Animator then schedules itself to run every tick on the main thread. Each
 * run moves the crystal back to the source and re-aims the beam at the current target, so the beam
 * follows a moving caster and a moving target. When the tick count passes the duration, the
 * crystal is removed.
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
import io.lumine.mythic.api.skills.placeholders.PlaceholderDuration;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.api.volatilecode.VolatileEntityType;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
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
        author = "Marden",
        name = "effect:enderbeam",
        aliases = {"enderbeam"},
        description = "Creates an endercrystal beam pointing at the target")
public class EnderBeamMechanic extends SkillMechanic implements ITargetedEntitySkill, ITargetedLocationSkill {

    @MythicField(
            name = "duration",
            aliases = "d",
            description = "The duration of the enderbeam effect",
            defValue = "60")
    protected PlaceholderDuration duration;

    @MythicField(
            name = "yOffset",
            aliases = {"yo", "y"},
            description = "The y-offset of the enderbeam effect",
            defValue = "0")
    protected PlaceholderFloat yOffset;

    public EnderBeamMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);

        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
        this.duration = mlc.getPlaceholderDuration(new String[]{"duration", "d"}, DurationUnit.TICKS, "60");
        // Read under the lowercase key "yoffset". It is evaluated again on every tick without cast
        // metadata, so its value can change while the beam runs.
        this.yOffset = mlc.getPlaceholderFloat(new String[]{"yoffset", "yo", "y"}, 0f);
    }

    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
        // Here the duration is resolved without a target entity, while castAtEntity resolves it
        // against the target.
        new Animator(BukkitAdapter.adapt(data.getCaster().getEntity()), BukkitAdapter.adapt(target), duration.get(data).getTicks());
        return SkillResult.SUCCESS;
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        new Animator(BukkitAdapter.adapt(data.getCaster().getEntity()), BukkitAdapter.adapt(target), duration.get(data, target).getTicks());
        return SkillResult.SUCCESS;
    }

    // Owns one crystal and its repeating task. For both the source and the target, a null field
    // means the other form, location or entity, applies.
    private class Animator implements Runnable {
        private EnderCrystal crystal;

        private Location locationSource;
        private Entity entitySource;

        private Entity entity;
        private Location location;

        /**
         * Number of ticks between runs, passed to the scheduler as the period.
         */
        private int interval = 1;
        private int duration, iteration;
        private Task taskId;

        public Animator(Entity source, Location location, int duration) {
            this.entitySource = source;
            this.location = location;

            start(duration);
        }

        public Animator(Entity source, Entity entity, int duration) {
            this.entitySource = source;
            this.entity = entity;

            start(duration);
        }

        public Animator(Location source, Location location, int duration) {
            this.locationSource = source;
            this.location = location;

            start(duration);
        }

        public Animator(Location source, Entity entity, int duration) {
            this.locationSource = source;
            this.entity = entity;

            start(duration);
        }

        protected void start(int duration) {
            // The crystal is spawned once per Animator, and later runs only move it. Hiding the
            // bottom removes the crystal's base, and invulnerability keeps damage from destroying
            // it during the effect.
            crystal = (EnderCrystal) entitySource.getWorld().spawnEntity(entitySource.getLocation().add(0, yOffset.get(), 0), VolatileEntityType.END_CRYSTAL);
            crystal.setShowingBottom(false);
            crystal.setInvulnerable(true);

            this.duration = duration;
            this.iteration = 0;

            // A zero initial delay means the first beam update is not held back by an interval.
            taskId = Schedulers.sync().runRepeating(this, 0L, interval);
        }

        @Override
        public void run() {
            // The test is strictly greater, so runs with iteration 0 through duration all update
            // the beam. With a duration of 60 that gives 61 updates, and removal happens on the
            // 62nd run.
            if (iteration > duration) {
                crystal.remove();
                taskId.terminate();
            } else {
                Location source;

                // A fixed source location takes precedence over the entity source, whose position
                // is read afresh on each tick.
                if (locationSource != null) source = locationSource;
                else source = entitySource.getLocation();

                // Raises the source by yOffset before the crystal is moved there; with a yOffset
                // of 2 the crystal sits 2 blocks above that point.
                source = source.add(0, yOffset.get(), 0);

                Location target;

                // A fixed target location also takes precedence. Otherwise the entity's current
                // position is used, which makes the beam track it.
                if (location != null) target = location;
                else target = entity.getLocation();

                // Errors while moving or aiming are printed and then ignored, so the task keeps
                // counting toward its end.
                try {
                    crystal.teleport(source);
                    crystal.setBeamTarget(target);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }

                // Counting happens only in this branch, one step per run, which limits the task's
                // lifetime to the duration.
                iteration++;
            }
        }
    }
}
