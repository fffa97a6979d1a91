/*
 * Draws a guardian-laser beam from the caster, or from the skill origin, to an entity or a fixed
 * location. It keeps the beam up for a set number of ticks and runs optional meta-skills at start,
 * on each tick and at the end. The constructor reads the settings and defers looking up the
 * meta-skills by name to the manager's second pass. Each cast creates an Animator that owns the
 * beam and a repeating sync task. That task counts down, follows a moving entity target, and shuts
 * everything down through close() when time runs out or the caster dies.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.IParentSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDuration;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import io.lumine.mythic.bukkit.utils.particles.Laser;
import io.lumine.mythic.bukkit.utils.terminable.Terminable;
import io.lumine.mythic.bukkit.utils.terminable.TerminableRegistry;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Optional;

import lombok.Getter;

import org.bukkit.Location;

@MythicMechanic(author = "Veldren", name = "effect:guardianBeam", aliases = {"guardianbeam", "e:guardianbeam", "effect:beam", "e:beam"}, description = "Draws a guardian beam between the origin and the target")
public class GuardianBeamEffect extends SkillMechanic implements ITargetedEntitySkill, ITargetedLocationSkill {

    @MythicField(
            name = "onTickSkill",
            aliases = {"ontick", "ot"},
            description = "The meta-skill to execute every tick"
    )
    protected Optional<Skill> onTickSkill = Optional.empty();

    @MythicField(
            name = "onEndSkill",
            aliases = {"onend", "oe"},
            description = "The meta-skill to execute when the beam ends"
    )
    protected Optional<Skill> onEndSkill = Optional.empty();

    @MythicField(
            name = "onStartSkill",
            aliases = {"onstart", "os"},
            description = "The meta-skill to execute when the beam starts"
    )
    protected Optional<Skill> onStartSkill = Optional.empty();

    protected String onTickSkillName;
    protected String onEndSkillName;
    protected String onStartSkillName;

    @MythicField(
            name = "duration",
            aliases = {"maxduration", "md", "d"},
            description = "The duration of the guardian beam effect",
            defValue = "400"
    )
    protected PlaceholderDuration duration;

    @MythicField(
            name = "interval",
            aliases = {"int", "i"},
            description = "How often the guardian beam effect is ticked",
            defValue = "1"
    )
    protected PlaceholderDuration tickInterval;

    @MythicField(
            name = "startYOffset",
            aliases = "syo",
            description = "The start y-offset of the guardian beam effect",
            defValue = "1"
    )
    protected float startYOffset;

    @MythicField(
            name = "targetYOffset",
            aliases = "tyo",
            description = "The target y-offset of the guardian beam effect",
            defValue = "1"
    )
    protected float targetYOffset;

    @MythicField(
            name = "fromOrigin",
            aliases = "fo",
            description = "Sets the starting location of the guardian beam effect to the origin",
            defValue = "false"
    )
    protected boolean fromOrigin;

    public GuardianBeamEffect(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);

        // Duration
        this.tickInterval = mlc.getPlaceholderDuration(new String[]{"interval", "int", "i"}, DurationUnit.TICKS, "1");
        // Both durations are kept as tick placeholders, so each cast resolves them again against
        // its own metadata, and against the target entity when there is one.
        this.duration = mlc.getPlaceholderDuration(new String[]{"maxduration", "duration", "md", "d"}, DurationUnit.TICKS, "400");

        // Offsets
        this.startYOffset = mlc.getFloat(new String[]{"startyoffset", "syo"}, 1);
        // The code default is 0, so without a tyo key the beam ends at the target's base location,
        // while the start is raised by 1 by default.
        this.targetYOffset = mlc.getFloat(new String[]{"targetyoffset", "tyo"}, 0);

        this.fromOrigin = mlc.getBoolean(new String[]{"fromorigin", "fo"}, false);

        // Skill
        this.onStartSkillName = mlc.getString(new String[]{"onstartskill", "onstart", "os"});
        this.onTickSkillName = mlc.getString(new String[]{"ontickskill", "ontick", "ot"});
        this.onEndSkillName = mlc.getString(new String[]{"onendskill", "onend", "oe"});
        // Lookups run later, in the manager's second pass. A name left unset keeps its Optional
        // empty, and executeSkill then skips that hook.
        getManager().queueSecondPass(() -> {
            if (this.onTickSkillName != null) this.onTickSkill = getManager().getSkill(file, this, this.onTickSkillName);
            if (this.onEndSkillName != null) this.onEndSkill = getManager().getSkill(file, this, this.onEndSkillName);
            if (this.onStartSkillName != null)
                this.onStartSkill = getManager().getSkill(file, this, this.onStartSkillName);
        });
    }

    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
        new Animator(data, target);
        return SkillResult.SUCCESS;
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        new Animator(data, target);
        return SkillResult.SUCCESS;
    }


    // Holds per-cast state: its own cloned metadata, countdown and beam, so overlapping casts
    // don't share a timer. It is also the parent skill of the meta-skills it runs, which can
    // cancel it through setCancelled.
    private class Animator implements IParentSkill, Runnable, Terminable {
        protected final TerminableRegistry components = TerminableRegistry.create();
        protected SkillMetadata data;
        @Getter
        protected int ticksRemaining;
        protected int tickInterval;
        protected AbstractEntity target = null;
        protected AbstractLocation targetLocation = null;
        protected Laser.GuardianLaser beam;

        public Animator(SkillMetadata data, AbstractEntity entity) {
            this.target = entity;
            // Clones the metadata and marks it async, with this Animator as the calling event, so
            // the beam's meta-skills work on their own copy.
            this.data = data.deepClone();
            this.data.setCallingEvent(this);
            this.data.setIsAsync(true);

            this.ticksRemaining = duration.get(data, entity).getTicks();
            // Clamped to at least 1 tick, because a zero interval would never shrink
            // ticksRemaining in run().
            this.tickInterval = Math.max(1, GuardianBeamEffect.this.tickInterval.get(data, entity).getTicks());

            this.start();
        }

        public Animator(SkillMetadata data, AbstractLocation location) {
            this.targetLocation = location;
            this.data = data.deepClone();
            this.data.setCallingEvent(this);
            this.data.setIsAsync(true);

            this.ticksRemaining = duration.get(data).getTicks();
            this.tickInterval = Math.max(1, GuardianBeamEffect.this.tickInterval.get(data).getTicks());

            this.start();
        }

        protected void start() {
            // The start point is the origin when fromOrigin is set, otherwise the caster's
            // location. For example, a caster at y=64 with the default startYOffset of 1 gives a
            // start at y=65.
            Location start = fromOrigin ? BukkitAdapter.adapt(data.getOrigin()) : BukkitAdapter.adapt(data.getCaster().getLocation());
            Location end = target == null ? BukkitAdapter.adapt(targetLocation) : BukkitAdapter.adapt(target.getLocation());
            start = start.add(0, startYOffset, 0);
            end = end.add(0, targetYOffset, 0);
            // If the laser cannot be built, the error is printed and nothing is scheduled, so no
            // tick or end skill runs.
            try {
                this.beam = new Laser.GuardianLaser(start, end, -1, -1);
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
                return;
            }
            this.beam.start(getPlugin());
            // The start skill runs before the repeating task is registered, so onStart always
            // comes before the first onTick.
            this.doStart();
            components.accept(Schedulers.sync().runRepeating(this, 0, this.tickInterval));
        }

        @Override
        public void run() {
            // The countdown happens before the checks, so the last run ends the beam instead of
            // ticking. For example, duration 10 with interval 3 leaves 7, 4, 1, then -2: three
            // onTick calls, then termination.
            this.ticksRemaining -= tickInterval;
            if ((data.getCaster() != null && data.getCaster().getEntity().isDead())) {
                this.terminate();
                return;
            }
            if (ticksRemaining <= 0) {
                this.terminate();
                return;
            }

            // Only entity targets are followed. The stored location is refreshed and the beam end
            // moves there over one interval, so the meta-skills' origin tracks the entity.
            if (target != null) {
                this.targetLocation = target.getLocation();
                this.beam.moveEnd(BukkitAdapter.adapt(targetLocation), tickInterval, () -> {});
            }

            this.doTick();
        }

        public void doStart() {
            this.executeSkill(onStartSkill, this.data);
        }

        public void doTick() {
            this.executeSkill(onTickSkill, this.data);
        }

        public void doEnd() {
            this.executeSkill(onEndSkill, this.data);
        }

        /**
         * Reached through terminate(). The hasTerminated check means the beam stops and the end
         * skill runs once, even if both run() and setCancelled end it.
         */
        @Override
        public void close() {
            if (!components.hasTerminated()) {
                this.beam.stop();
                this.doEnd();
            }
            components.closeAndReportException();
        }

        @Override
        public void setCancelled() {
            this.terminate();
        }

        @Override
        public boolean getCancelled() {
            return components.hasTerminated();
        }

        /**
         * Each execution gets a fresh clone of the metadata with its origin set to the current
         * target location. Returns false when the skill is absent or isUsable rejects it.
         */
        public boolean executeSkill(Optional<Skill> skill, SkillMetadata data) {
            if (!skill.isPresent()) return false;

            data = data.deepClone();
            data.setOrigin(targetLocation);
            if (skill.get().isUsable(data)) {
                skill.get().execute(data);
                return true;
            }
            return false;
        }
    }
}
