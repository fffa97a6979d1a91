/*
 * Draws a guardian beam from the caster, or from the skill origin, to a target entity or location,
 * and keeps it alive for a configured number of ticks. Each cast creates an Animator that builds
 * the beam, runs the start skill and schedules itself as a repeating sync task. On each run it
 * counts down the remaining ticks, moves the beam end after an entity target and runs the tick
 * skill. When the countdown reaches zero or the caster dies, closing the animator stops the beam
 * and runs the end skill once.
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
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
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

@MythicMechanic(author = "PluginAuthor", name = "effect:guardianBeam",
        aliases = {"guardianbeam", "e:guardianbeam", "effect:beam", "e:beam"},
        description = "Draws a guardian beam between the origin and the target")
public class GuardianBeamEffect extends SkillMechanic implements ITargetedEntitySkill, ITargetedLocationSkill {

    @MythicField(name = "onTickSkill", aliases = {"ontick", "ot"}, description = "The meta-skill to execute every tick")
    protected Optional<Skill> onTickSkill = Optional.empty();
    @MythicField(name = "onEndSkill", aliases = {"onend", "oe"}, description = "The meta-skill to execute when the beam ends")
    protected Optional<Skill> onEndSkill = Optional.empty();
    @MythicField(name = "onStartSkill", aliases = {"onstart", "os"}, description = "The meta-skill to execute when the beam starts")
    protected Optional<Skill> onStartSkill = Optional.empty();

    protected String onTickSkillName;
    protected String onEndSkillName;
    protected String onStartSkillName;

    @MythicField(name = "duration", aliases = {"maxduration", "md", "d"},
            description = "The duration of the guardian beam effect",
            defValue = "400"
    )
    protected PlaceholderInt duration;
    @MythicField(name = "interval", aliases = {"int", "i"},
            description = "How often the guardian beam effect is ticked",
            defValue = "1"
    )
    protected int tickInterval;
    @MythicField(name = "startYOffset", aliases = "syo",
            description = "The start y-offset of the guardian beam effect",
            defValue = "1"
    )
    protected float startYOffset;
    @MythicField(name = "targetYOffset", aliases = "tyo",
            description = "The target y-offset of the guardian beam effect",
            defValue = "1"
    )
    protected float targetYOffset;
    @MythicField(name = "fromOrigin", aliases = "fo",
            description = "Sets the starting location of the guardian beam effect to the origin",
            defValue = "false"
    )
    protected boolean fromOrigin;

    public GuardianBeamEffect(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);

        // The constructor's defaults take effect when a key is absent; targetYOffset falls back to
        // 0 here, not the 1 given in the field annotation.
        this.tickInterval = mlc.getInteger(new String[]{"interval", "int", "i"}, 1);
        this.duration = mlc.getPlaceholderInteger(new String[]{"maxduration", "duration", "md", "d"}, 400);
        this.startYOffset = mlc.getFloat(new String[]{"startyoffset", "syo"}, 1.0F);
        this.targetYOffset = mlc.getFloat(new String[]{"targetyoffset", "tyo"}, 0.0F);
        this.fromOrigin = mlc.getBoolean(new String[]{"fromorigin", "fo"}, false);

        this.onStartSkillName = mlc.getString(new String[]{"onstartskill", "onstart", "os"});
        this.onTickSkillName = mlc.getString(new String[]{"ontickskill", "ontick", "ot"});
        this.onEndSkillName = mlc.getString(new String[]{"onendskill", "onend", "oe"});

        // The meta-skill names are only stored at this point; looking them up is deferred to the
        // manager's second pass, and a name left unset keeps its Optional empty, so that phase is
        // skipped.
        getManager().queueSecondPass(() -> {
            if (this.onTickSkillName != null)
                onTickSkill = getManager().getSkill(file, this, this.onTickSkillName);

            if (this.onEndSkillName != null)
                onEndSkill = getManager().getSkill(file, this, this.onEndSkillName);

            if (this.onStartSkillName != null)
                onStartSkill = getManager().getSkill(file, this, this.onStartSkillName);
        });
    }

    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
        // The Animator starts itself in its constructor, so the cast reports SUCCESS even if the
        // beam could not be built.
        new Animator(data, target);
        return SkillResult.SUCCESS;
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        new Animator(data, target);
        return SkillResult.SUCCESS;
    }

    // Owns one beam for one cast; the registry holds the repeating task, and its terminated state
    // doubles as the cancelled flag and as the guard that makes the end skill run once.
    private class Animator implements IParentSkill, Runnable, Terminable {

        protected final TerminableRegistry components = TerminableRegistry.create();

        protected SkillMetadata data;
        @Getter
        protected int ticksRemaining;
        protected AbstractEntity target = null;
        protected AbstractLocation targetLocation = null;
        protected Laser.GuardianLaser beam;

        public Animator(SkillMetadata data, AbstractEntity entity) {
            this.target = entity;
            // The metadata is deep-cloned before it is marked as async and given this animator as
            // its calling event, so the caller's metadata is left unchanged; the duration
            // placeholder is still resolved against the caller's original metadata.
            this.data = data.deepClone();
            this.data.setCallingEvent(this);
            this.data.setIsAsync(true);

            ticksRemaining = duration.get(data);
            start();
        }

        public Animator(SkillMetadata data, AbstractLocation location) {
            this.targetLocation = location;
            this.data = data.deepClone();
            this.data.setCallingEvent(this);
            this.data.setIsAsync(true);

            ticksRemaining = duration.get(data);
            start();
        }

        /**
         * Starts the animator
         */
        protected void start() {
            // The start point is the skill origin when fromOrigin is set, otherwise the caster's
            // current location; both ends then get their own vertical offset.
            Location start = fromOrigin ?
                    BukkitAdapter.adapt(data.getOrigin()) :
                    BukkitAdapter.adapt(data.getCaster().getLocation());

            Location end = target == null ? BukkitAdapter.adapt(targetLocation) : BukkitAdapter.adapt(target.getLocation());
            start = start.add(0, startYOffset, 0);
            end = end.add(0, targetYOffset, 0);


            // If the beam cannot be built, the method returns before the start skill runs or any
            // task is scheduled, so no tick or end skill ever fires for this cast.
            try {
                this.beam = new Laser.GuardianLaser(start, end, -1, -1);
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
                return;
            }

            this.beam.start(getPlugin());

            doStart();
            // The task runs with no initial delay and then every tickInterval ticks, each run
            // invoking run().
            components.accept(Schedulers.sync().runRepeating(this, 0, tickInterval));
        }

        @Override
        public void run() {
            // The countdown drops by the interval on each run, including the first one at delay 0.
            // With duration 400 and interval 5, the 80th run reaches 0 and terminates, so the tick
            // skill runs 79 times.
            ticksRemaining -= tickInterval;
            // Check if caster is dead
            if (data.getCaster() != null && data.getCaster().getEntity().isDead()) {
                terminate();
            } else if (ticksRemaining <= 0) {
                terminate();
            } else {
                // Only an entity target is followed: its location is re-read and the beam end is
                // moved over one interval, while a location target stays fixed.
                if (target != null) {
                    targetLocation = target.getLocation();
                    beam.moveEnd(BukkitAdapter.adapt(targetLocation), tickInterval, () -> {});
                }
                doTick();
            }
        }

        /**
         * Executes the start skill
         */
        public void doStart() {
            executeSkill(onStartSkill, data);
        }

        /**
         * Executes the onTick skill
         */
        public void doTick() {
            executeSkill(onTickSkill, data);
        }

        /**
         * Executes the end skills
         */
        public void doEnd() {
            executeSkill(onEndSkill, data);
        }

        @Override
        public void close() {
            // The beam is stopped and the end skill run only if the registry has not yet
            // terminated, so a second close does nothing more than close the registry again.
            if (!components.hasTerminated()) {
                beam.stop();
                doEnd();
            }
            components.closeAndReportException();
        }

        @Override
        public void setCancelled() {
            terminate();
        }

        @Override
        public boolean getCancelled() {
            return this.components.hasTerminated();
        }

        /**
         * Each call clones the metadata again, so moving the origin to the current target location
         * does not touch the animator's shared copy. It returns false when no skill is configured
         * or the skill is not usable with that metadata.
         */
        public boolean executeSkill(Optional<Skill> skill, SkillMetadata data) {
            if (!skill.isPresent())
                return false;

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
