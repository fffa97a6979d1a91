/*
 * Draws a straight beam as a stretched block display. It runs from the caster, plus a start Y
 * offset, to a target point, plus an end Y offset, and lasts a configured number of ticks. Casting
 * creates a BeamTracker, which clones the metadata, spawns and orients the display, then schedules
 * itself as a repeating task on the start location's scheduler. Each run optionally spins the
 * display, runs the on-tick skill and counts down. When the count runs out the tracker terminates,
 * which closes its bound task. Skill names are read at load but turned into skills in a deferred
 * second pass.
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
import io.lumine.mythic.bukkit.utils.tasks.Task;
import io.lumine.mythic.bukkit.utils.terminable.Terminable;
import io.lumine.mythic.bukkit.utils.terminable.TerminableConsumer;
import io.lumine.mythic.bukkit.utils.terminable.TerminableRegistry;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.EntityType;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.Quaternionf;
import org.joml.Vector3f;

@MythicMechanic(
    author = "YourName",
    name = "beam",
    description = "Creates a laser beam between two points"
)
public class BeamMechanic extends SkillMechanic implements ITargetedEntitySkill, ITargetedLocationSkill {

    @MythicField(
        name = "onHitSkill",
        aliases = {"onhit", "oh"},
        description = "The skill to execute when the beam hits an entity"
    )
    protected Optional<Skill> onHitSkill = Optional.empty();

    @MythicField(
        name = "onTickSkill",
        aliases = {"ontick", "ot"},
        description = "The skill to execute each tick"
    )
    protected Optional<Skill> onTickSkill = Optional.empty();

    @MythicField(
        name = "duration",
        aliases = "d",
        description = "Duration of the beam in ticks",
        defValue = "20"
    )
    protected PlaceholderDuration duration;

    @MythicField(
        name = "tickInterval",
        aliases = "i",
        description = "Tick interval of the beam",
        defValue = "1"
    )
    protected PlaceholderDuration tickInterval;

    @MythicField(
        name = "material",
        aliases = "m",
        description = "Material of the beam",
        defValue = "END_ROD"
    )
    protected Material material;

    @MythicField(
        name = "rotationSpeed",
        aliases = "rs",
        description = "Rotation speed of the beam in degrees per tick",
        defValue = "0"
    )
    protected float rotationSpeed;

    @MythicField(
        name = "hitRadius",
        aliases = "r",
        description = "Hit radius of the beam",
        defValue = "1.0"
    )
    protected double hitRadius;

    @MythicField(
        name = "startYOffset",
        aliases = "syo",
        description = "Start Y offset",
        defValue = "0"
    )
    protected double startYOffset;

    @MythicField(
        name = "endYOffset",
        aliases = "eyo",
        description = "End Y offset",
        defValue = "0"
    )
    protected double endYOffset;

    /**
     * Raw names kept from the config until the second pass looks them up.
     */
    protected String onHitSkillName;
    protected String onTickSkillName;

    public BeamMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);

        this.onHitSkillName = mlc.getString(new String[]{"onhitskill", "onhit", "oh"});
        this.onTickSkillName = mlc.getString(new String[]{"ontickskill", "ontick", "ot"});
        this.duration = mlc.getPlaceholderDuration(new String[]{"duration", "d"}, DurationUnit.TICKS, "20");
        // Also accepts "interval" as a key; values are in ticks, with a default of 1.
        this.tickInterval = mlc.getPlaceholderDuration(new String[]{"tickinterval", "interval", "i"}, DurationUnit.TICKS, "1");

        // Upper-cased before lookup, so "end_rod" and "END_ROD" both resolve.
        String materialName = mlc.getString(new String[]{"material", "m"}, "END_ROD").toUpperCase();
        this.material = Material.getMaterial(materialName);
        // Non-block materials are rejected as well, since the beam is drawn from block data.
        if (this.material == null || !this.material.isBlock()) {
            MythicLogger.errorMechanicConfig(this, mlc, "Invalid material specified, defaulting to END_ROD.");
            this.material = Material.END_ROD;
        }

        this.rotationSpeed = mlc.getFloat(new String[]{"rotationspeed", "rs"}, 0.0f);
        // Also accepts "radius" as a key.
        this.hitRadius = mlc.getDouble(new String[]{"hitradius", "radius", "r"}, 1.0);
        this.startYOffset = mlc.getDouble(new String[]{"startyoffset", "syo"}, 0.0);
        this.endYOffset = mlc.getDouble(new String[]{"endyoffset", "eyo"}, 0.0);

        // The lookup is deferred to the manager's second pass. Until that pass runs both skills
        // stay Optional.empty(), and a name that was never configured leaves its skill empty for
        // good.
        this.getManager().queueSecondPass(() -> {
            if (this.onHitSkillName != null) {
                this.onHitSkill = this.getManager().getSkill(file, this, this.onHitSkillName);
            }
            if (this.onTickSkillName != null) {
                this.onTickSkill = this.getManager().getSkill(file, this, this.onTickSkillName);
            }
        });
    }

    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
        // Any exception while building the tracker is logged and returned as ERROR instead of
        // propagating out of the skill.
        try {
            new BeamTracker(data, target);
            return SkillResult.SUCCESS;
        } catch (Exception ex) {
            MythicLogger.errorMechanic(this, "An error occurred while casting BeamMechanic.", ex);
            return SkillResult.ERROR;
        }
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // An entity target is reduced to its current location, so the beam does not follow the
        // entity afterwards.
        return castAtLocation(data, target.getLocation());
    }

    public class BeamTracker implements IParentSkill, Runnable, Terminable, TerminableConsumer {
        /**
         * Holds the repeating task bound in start(); closing the registry ends that task.
         */
        private final TerminableRegistry terminables = TerminableRegistry.create();
        private Task task;
        private final SkillMetadata data;
        private final AbstractLocation startLocation;
        private final AbstractLocation endLocation;
        private final Display blockDisplay;
        private final double beamLength;
        private final Vector3f beamScale;
        /**
         * Counts down by tickInterval on every run, and the tracker ends on the first run that
         * finds it at zero or below.
         */
        private int ticksRemaining;
        private final int tickInterval;
        private float currentRotation;

        public BeamTracker(SkillMetadata data, AbstractLocation target) {
            // The tracker works on its own copy, marked with itself as the calling event and
            // flagged as not async, so later changes by the caller do not reach the beam.
            this.data = data.deepClone();
            this.data.setCallingEvent(this);
            this.data.setIsAsync(false);

            AbstractLocation casterLocation = data.getCaster().getLocation();
            // Start and end are fixed here, and neither follows the caster or the target as they
            // move later.
            this.startLocation = casterLocation.clone().add(0, BeamMechanic.this.startYOffset, 0);
            this.endLocation = target.clone().add(0, BeamMechanic.this.endYOffset, 0);
            this.beamLength = startLocation.distance(endLocation);
            // Only Z is stretched. For example, start (0,64,0) and end (3,64,4) give a length of
            // 5, so the block is scaled 1 x 1 x 5.
            this.beamScale = new Vector3f(1, 1, (float) beamLength);
            this.currentRotation = 0.0f;
            this.ticksRemaining = BeamMechanic.this.duration.get(data).getTicks();
            // Clamped to at least 1 so the repeating task always has a positive period.
            this.tickInterval = Math.max(1, BeamMechanic.this.tickInterval.get(data).getTicks());

            // Created before start() so the very first run already has a display to rotate.
            this.blockDisplay = createBeamDisplay();

            start();
        }

        private void start() {
            // Runs immediately (delay 0) and then every tickInterval ticks on the scheduler for
            // the start location.
            this.task = Schedulers.of(BukkitAdapter.adapt(startLocation))
                    .runRepeating(this, 0L, tickInterval);
            // Binding the task to this tracker means that terminating the tracker also closes the
            // task.
            this.task.bindWith(this);
        }

        private Display createBeamDisplay() {
            // The display is spawned at the start so its stretched Z axis runs from start to end.
            AbstractLocation spawnPoint = startLocation.clone();
            BlockDisplay display = (BlockDisplay) BukkitAdapter.adapt(spawnPoint).getWorld().spawnEntity(
                    BukkitAdapter.adapt(spawnPoint), EntityType.BLOCK_DISPLAY);
            // Uses the material checked in the constructor, which is always a block.
            display.setBlock(BeamMechanic.this.material.createBlockData());

            // Calculate direction and orientation
            Vector direction = BukkitAdapter.adapt(endLocation).toVector()
                    .subtract(BukkitAdapter.adapt(startLocation).toVector()).normalize();

            Vector3f jomlDirection = new Vector3f((float) direction.getX(), (float) direction.getY(), (float) direction.getZ());

            // Builds the orientation from the normalized start-to-end direction, using world up
            // (0,1,0) as the reference.
            Quaternionf rotationQuaternion = new Quaternionf()
                    .lookAlong(jomlDirection, new Vector3f(0, 1, 0));

            // Create Transformation
            Transformation transformation = new Transformation(
                    new Vector3f(0.0f, 0.0f, 0.0f),
                    rotationQuaternion,
                    beamScale,
                    new Quaternionf()
            );

            // Apply Transformation
            display.setTransformation(transformation);

            return display;
        }

        @Override
        public void run() {
            // Example: a duration of 20 with an interval of 5 does its work at ticks 0, 5, 10 and
            // 15 (20→15→10→5→0), and the run at tick 20 terminates. A duration of 0 terminates on
            // the very first run.
            if (ticksRemaining <= 0) {
                terminate();
                return;
            }

            // Update the beam's rotation
            if (rotationSpeed != 0) {
                // Example: with rotationSpeed 10, the angle reaches 360 after 36 runs and wraps
                // back to 0.
                currentRotation += rotationSpeed;
                if (currentRotation >= 360.0f) {
                    currentRotation -= 360.0f;
                }
                updateBeamRotation();
            }

            detectHits();

            // The skill must have been resolved by the second pass and be usable with the
            // tracker's metadata. Each run gets a fresh clone whose origin is the beam start, so
            // the skill cannot alter the tracker's own metadata.
            if (BeamMechanic.this.onTickSkill.isPresent() && BeamMechanic.this.onTickSkill.get().isUsable(data)) {
                SkillMetadata sData = data.deepClone();
                sData.setOrigin(startLocation);
                BeamMechanic.this.onTickSkill.get().execute(sData);
            }

            // Decrements by the interval rather than by 1, so the lifetime tracks the configured
            // duration whatever the interval.
            ticksRemaining -= tickInterval;
        }

        /**
         * Replaces only the right rotation with a Y-axis spin of currentRotation degrees.
         * Translation, the left-rotation orientation and the scale are carried over unchanged.
         */
        private void updateBeamRotation() {

            // Create rotation around the Y-axis
            Quaternionf rotation = new Quaternionf().rotateY((float) Math.toRadians(currentRotation));

            Transformation transformation = blockDisplay.getTransformation();
            Transformation newTransformation = new Transformation(
                    transformation.getTranslation(),
                    transformation.getLeftRotation(),
                    transformation.getScale(),
                    rotation
            );

            blockDisplay.setTransformation(newTransformation);
        }

        private void detectHits() {
        }

        @Override
        public void close() {
            // The display is removed only while the registry has not yet terminated and the entity
            // is still alive. The registry then closes the bound task and reports any failure.
            if (!terminables.hasTerminated() && blockDisplay != null && !blockDisplay.isDead()) {
                blockDisplay.remove();
            }
            terminables.closeAndReportException();
        }

        @Override
        public <T extends AutoCloseable> T bind(T terminable) {
            // Anything bound must be a Terminable, because that is the only type the registry
            // accepts.
            this.terminables.accept((Terminable) terminable);
            return terminable;
        }

        @Override
        public void setCancelled() {
            // Cancelling follows the same termination path as running out of duration.
            terminate();
        }

        @Override
        public boolean getCancelled() {
            // Reports cancelled exactly when the registry has terminated.
            return terminables.hasTerminated();
        }
    }
}
