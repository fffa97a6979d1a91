/*
 * Spawns an invulnerable end crystal at the caster, raised by yOffset, and keeps its beam aimed at
 * a target location or entity for a set number of ticks. Both cast methods pass the caster entity,
 * the target and the duration in ticks to a new Animator. Its constructor spawns the crystal and
 * schedules itself to repeat each tick. Each run moves the crystal back to the source and re-aims
 * the beam, so a moving caster or target stays linked. Once the tick count passes the duration,
 * the crystal is removed and the repeating task ended.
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
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.Location;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Entity;

@MythicMechanic(
        author = "DevAlpha",
        name = "effect:enderbeam",
        aliases = { "enderbeam" },
        description = "Creates an endercrystal beam pointing at the target")
public class EnderBeamMechanic extends SkillMechanic implements ITargetedEntitySkill, ITargetedLocationSkill
{

    @MythicField(name = "duration", aliases = "d", description = "The duration of the enderbeam effect", defValue = "60")
    protected PlaceholderDuration duration;

    @MythicField(name = "yOffset", aliases = { "yo", "y" }, description = "The y-offset of the enderbeam effect", defValue = "0")
    protected PlaceholderFloat yOffset;

    public EnderBeamMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        // Sync-only because a cast spawns, teleports and later removes an entity in the world.
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
        // Bare numbers are read as ticks, so the default of 60 lasts three seconds at the standard
        // 20 ticks per second.
        this.duration = mlc.getPlaceholderDuration(new String[] { "duration", "d" }, DurationUnit.TICKS, "60");
        this.yOffset = mlc.getPlaceholderFloat(new String[] { "yoffset", "yo", "y" }, 0.0F, new String[0]);
    }

    @SuppressWarnings("deprecation")
    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
        // A location target selects the Animator constructor that keeps a fixed beam end; the
        // duration is resolved from the skill data alone.
        new Animator(BukkitAdapter.adapt(data.getCaster().getEntity()), BukkitAdapter.adapt(target), this.duration.get(data).getTicks());
        return SkillResult.SUCCESS;
    }

    @SuppressWarnings("deprecation")
    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // Passing the target lets duration placeholders resolve against the targeted entity, and
        // an entity target makes the beam re-read that entity's position every tick.
        new Animator(BukkitAdapter.adapt(data.getCaster().getEntity()), BukkitAdapter.adapt(target), this.duration.get(data, target).getTicks());
        return SkillResult.SUCCESS;
    }

    // One instance per cast; each constructor sets one source field and one target field, and run
    // checks the location fields first when choosing which to read.
    private class Animator implements Runnable {

        private EnderCrystal crystal;
        private Location locationSource;
        private Entity entitySource;
        private Entity entity;
        private Location location;

        /**
         * Ticks between runs; with 1 the crystal is moved and the beam re-aimed every tick.
         */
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
            // The crystal appears at the source entity's position plus yOffset; its base plate is
            // hidden and it is made invulnerable so hits cannot break it before the duration ends.
            this.crystal = (EnderCrystal)this.entitySource.getWorld().spawnEntity(this.entitySource.getLocation().add(0, yOffset.get(), 0), VolatileEntityType.END_CRYSTAL);
            this.crystal.setShowingBottom(false);
            this.crystal.setInvulnerable(true);

            this.duration = duration;
            this.iteration = 0;

            // Repeat every interval ticks on the crystal's scheduler
            this.taskId = Schedulers.of(this.crystal).runRepeating(this, 0L, this.interval);
        }

        @Override
        public void run() {
            // The comparison is strict, so a duration of 60 gives updates on iterations 0 through
            // 60, 61 in all, and the crystal is removed on the 62nd run.
            if (this.iteration > this.duration) {
                this.crystal.remove();
                this.taskId.terminate();
            }
            else {
                Location source;
                if (this.locationSource != null)
                    source = this.locationSource;
                else
                    source = this.entitySource.getLocation();
                // The offset is applied again on each run, so the crystal follows the source at
                // the same height it spawned at.
                source = source.add(0, yOffset.get(), 0);

                Location target;
                if (this.location != null)
                    target = this.location;
                else
                    target = this.entity.getLocation();

                try {
                    // On Folia the asynchronous teleport is used; on other servers the crystal is
                    // moved at once.
                    if (ServerVersion.isFolia()) {
                        this.crystal.teleportAsync(source);
                    }
                    else {
                        this.crystal.teleport(source);
                    }
                    this.crystal.setBeamTarget(target);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
                this.iteration += 1;
            }
        }
    }

}
