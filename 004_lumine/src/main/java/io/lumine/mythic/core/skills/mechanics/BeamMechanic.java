/*
 * Draws a straight beam between the caster and a target point as one stretched block display, and
 * keeps it for a set number of ticks. The beam can optionally spin and run a skill on each update.
 * The mechanic parses its options at load and resolves the tick and hit skill names in a later
 * pass. Each cast builds a BeamTracker, which fixes both ends once, spawns the display at their
 * midpoint and schedules itself as a repeating task. That task is bound to the tracker's
 * terminable registry, counts down the duration and ends by closing the tracker, which removes the
 * display.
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
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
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
import org.bukkit.entity.EntityType;
import org.bukkit.util.Vector;

@MythicMechanic(
        author = "YourName",
        name = "beam",
        description = "Creates a laser beam between two points")
public class BeamMechanic extends SkillMechanic
        implements ITargetedEntitySkill, ITargetedLocationSkill {

    @MythicField(name = "onHitSkill", aliases = {"onhit", "oh"}, description = "The skill to execute when the beam hits an entity")
    protected Optional<Skill> onHitSkill = Optional.empty();

    @MythicField(name = "onTickSkill", aliases = {"ontick", "ot"}, description = "The skill to execute each tick")
    protected Optional<Skill> onTickSkill = Optional.empty();

    @MythicField(name = "duration", aliases = {"d"}, description = "Duration of the beam in ticks", defValue = "20")
    protected int duration;

    @MythicField(name = "tickInterval", aliases = {"i"}, description = "Tick interval of the beam", defValue = "1")
    protected int tickInterval;

    @MythicField(name = "material", aliases = {"m"}, description = "Material of the beam", defValue = "END_ROD")
    protected Material material;

    @MythicField(name = "rotationSpeed", aliases = {"rs"}, description = "Rotation speed of the beam in degrees per tick", defValue = "0")
    protected float rotationSpeed;

    @MythicField(name = "hitRadius", aliases = {"r"}, description = "Hit radius of the beam", defValue = "1.0")
    protected double hitRadius;

    @MythicField(name = "startYOffset", aliases = {"syo"}, description = "Start Y offset", defValue = "0")
    protected double startYOffset;

    @MythicField(name = "endYOffset", aliases = {"eyo"}, description = "End Y offset", defValue = "0")
    protected double endYOffset;

    /**
     * Raw skill names from the line, null when the option is absent. In that case the second pass
     * skips the lookup and the matching Optional stays empty.
     */
    protected String onHitSkillName;
    protected String onTickSkillName;

    public BeamMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);

        // Retrieve skill names if provided
        this.onHitSkillName = mlc.getString(new String[]{"onhitskill", "onhit", "oh"});
        this.onTickSkillName = mlc.getString(new String[]{"ontickskill", "ontick", "ot"});

        // Other parameters
        this.duration = mlc.getInteger(new String[]{"duration", "d"}, 20);
        this.tickInterval = mlc.getInteger(new String[]{"tickinterval", "interval", "i"}, 1);
        // The name is upper-cased so lower-case input such as end_rod matches the Material
        // constant. An unknown or non-block material is logged and replaced by END_ROD, because
        // the display is built from block data.
        String materialName = mlc.getString(new String[]{"material", "m"}, "END_ROD").toUpperCase();
        this.material = Material.getMaterial(materialName);
        if (this.material == null || !this.material.isBlock()) {
            MythicLogger.errorMechanicConfig(this, mlc, "Invalid material specified, defaulting to END_ROD.");
            this.material = Material.END_ROD;
        }
        this.rotationSpeed = mlc.getFloat(new String[]{"rotationspeed", "rs"}, 0.0f);
        this.hitRadius = mlc.getDouble(new String[]{"hitradius", "radius", "r"}, 1.0);
        this.startYOffset = mlc.getDouble(new String[]{"startyoffset", "syo"}, 0.0);
        this.endYOffset = mlc.getDouble(new String[]{"endyoffset", "eyo"}, 0.0);

        // Queue second pass to retrieve skills after all skills are loaded
        getManager().queueSecondPass(() -> {
            if (onHitSkillName != null) {
                this.onHitSkill = getManager().getSkill(file, this, onHitSkillName);
            }
            if (onTickSkillName != null) {
                this.onTickSkill = getManager().getSkill(file, this, onTickSkillName);
            }
        });
    }

    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
        // Any exception while building the tracker is logged and reported as ERROR. On success,
        // the scheduled task keeps the tracker running, so no reference is stored here.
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
        // An entity target is reduced to its location at cast time. The beam's end is fixed there
        // and does not follow the entity.
        return castAtLocation(data, target.getLocation());
    }

    public class BeamTracker implements IParentSkill, Runnable, Terminable, TerminableConsumer {

        /**
         * Holds the repeating task once start binds it, so closing this registry also closes the
         * task. Its terminated state is what getCancelled reports.
         */
        private final TerminableRegistry terminables = TerminableRegistry.create();
        private Task task;
        private final SkillMetadata data;
        private final AbstractLocation startLocation;
        private final AbstractLocation endLocation;
        private final org.bukkit.entity.Display blockDisplay;
        private final double beamLength;
        private final org.joml.Vector3f beamScale;
        /**
         * Starts at duration and drops by tickInterval on every run.
         */
        private int ticksRemaining;
        /**
         * Spin angle in degrees around the beam's own axis, advanced by rotationSpeed once per
         * run.
         */
        private float currentRotation;

        public BeamTracker(SkillMetadata data, AbstractLocation target) {
            // The metadata is deep-cloned so that the calling event and sync flag set next apply
            // to this beam only. The tick skill later receives a further clone on each run.
            this.data = data.deepClone();
            this.data.setCallingEvent(this);
            this.data.setIsAsync(false);

            // Set initial locations
            AbstractLocation casterLocation = data.getCaster().getLocation().clone();
            this.startLocation = casterLocation.add(0, startYOffset, 0);
            this.endLocation = target.clone().add(0, endYOffset, 0);
            this.beamLength = startLocation.distance(endLocation);
            // Only the Z scale is stretched, since the left rotation turns the display's Z axis toward
            // the target. Example: a start at (0,0,0) and an end at (3,4,0) give length 5 and scale
            // (1,1,5).
            this.beamScale = new org.joml.Vector3f(1.0f, 1.0f, (float) beamLength);
            this.currentRotation = 0.0f;
            this.ticksRemaining = duration;

            // Initialize and start the beam display
            this.blockDisplay = createBeamDisplay();

            // Start the runnable task
            start();
        }

        private void start() {
            // The task runs on the scheduler chosen for the start location: once immediately
            // (delay 0), then every tickInterval ticks. bindWith adds it to this tracker's
            // registry, which is how close stops it.
            this.task = Schedulers.of(BukkitAdapter.adapt(startLocation)).runRepeating(this, 0L, tickInterval);
            this.task.bindWith(this);
        }

        private org.bukkit.entity.Display createBeamDisplay() {
            // The display spawns at the midpoint of the two ends; its translation centres the
            // stretched block on that point.
            AbstractLocation midPoint = startLocation.clone().add(endLocation).multiply(0.5);
            // The display is spawned at the midpoint of the two ends. For example, ends (0,0,0)
            // and (3,4,0) place it at (1.5,2,0).
            org.bukkit.entity.BlockDisplay display = (org.bukkit.entity.BlockDisplay) BukkitAdapter.adapt(midPoint).getWorld().spawnEntity(BukkitAdapter.adapt(midPoint), EntityType.BLOCK_DISPLAY);
            display.setBlock(material.createBlockData());

            // Compute the direction vector
            Vector direction = BukkitAdapter.adapt(endLocation).toVector().subtract(BukkitAdapter.adapt(startLocation).toVector()).normalize();

            // Convert to JOML Vector3f
            org.joml.Vector3f jomlDirection = new org.joml.Vector3f((float) direction.getX(), (float) direction.getY(), (float) direction.getZ());

            // Create a quaternion to rotate the beam to face the target
            org.joml.Quaternionf rotationQuaternion = new org.joml.Quaternionf().rotationTo(new org.joml.Vector3f(0, 0, 1), jomlDirection);

            // Set transformation to orient the beam
            org.bukkit.util.Transformation transformation = new org.bukkit.util.Transformation(
                    rotationQuaternion.transform(new org.joml.Vector3f(-0.5f, -0.5f, (float) (-beamLength / 2.0))), // Translation
                    rotationQuaternion,           // Left rotation
                    beamScale,                    // Scale
                    new org.joml.Quaternionf()    // Right rotation
            );
            // A display draws vertex v at translation + left·scale·right·v. With no right
            // rotation, the block's centre (0.5,0.5,0.5) scales to (0.5,0.5,length/2), is rotated,
            // and is then cancelled by the rotated (-0.5,-0.5,-length/2) translation. This centres
            // the beam on the midpoint with its long axis along the start-to-end direction. For
            // ends (0,0,0) and (3,4,0), +Z is turned onto (0.6,0.8,0).
            display.setTransformation(transformation);

            return display;
        }

        @Override
        public void run() {
            // A run with no ticks left ends the tracker instead of updating. With duration 20 and
            // tickInterval 5, the beam updates on the runs at ticks 0, 5, 10 and 15 and closes on
            // the run at tick 20. A duration of 0 or less closes on the first run.
            if (ticksRemaining <= 0) {
                terminate();
                return;
            }

            // Update rotation
            if (rotationSpeed != 0.0f) {
                // The angle grows once per run, not once per elapsed tick, and is wrapped by one
                // full turn: 350 plus 30 gives 20.
                currentRotation += rotationSpeed;
                if (currentRotation >= 360.0f) {
                    currentRotation -= 360.0f;
                }
                // The transformation is rebuilt only while spinning. A zero speed keeps the one
                // set at spawn.
                updateBeamRotation();
            }

            detectHits();

            // Execute onTick skill
            if (onTickSkill.isPresent() && onTickSkill.get().isUsable(data)) {
                SkillMetadata sData = data.deepClone();
                sData.setOrigin(startLocation);
                onTickSkill.get().execute(sData);
            }

            ticksRemaining -= tickInterval;
        }

        private void updateBeamRotation() {
            // Compute the rotation quaternion around the Z-axis
            org.joml.Quaternionf rightRotation = new org.joml.Quaternionf().rotateZ((float) Math.toRadians(currentRotation));

            // Get the current transformation
            org.bukkit.util.Transformation transformation = blockDisplay.getTransformation();
            // The spin is a right rotation about the block's Z axis, applied before scaling. The
            // block's centre therefore lands at R·(0.5,0.5,0) plus (0,0,length/2) before the left
            // rotation. Rotating that point and negating it keeps the centre on the display's
            // position as the block turns.
            org.joml.Vector3f translation = rightRotation.transform(new org.joml.Vector3f(0.5f, 0.5f, 0.0f)).add(0.0f, 0.0f, (float) (beamLength / 2.0));
            // JOML's transform writes into its argument, so this line rotates and negates
            // translation itself. Its result is not stored separately.
            transformation.getLeftRotation().transform(translation).negate();

            // Update the transformation with the new rotation
            org.bukkit.util.Transformation newTransformation = new org.bukkit.util.Transformation(
                    translation,
                    transformation.getLeftRotation(),
                    transformation.getScale(),
                    rightRotation
            );

            // Left rotation and scale carry over from the current transformation, so only the spin
            // and the offset change.
            blockDisplay.setTransformation(newTransformation);
        }

        private void detectHits() {
            // Placeholder for entity detection logic
        }

        @Override
        public void close() {
            // The display is removed only on the first close, while it still exists. After the
            // registry has terminated, later closes skip this step, and closing the registry ends
            // the bound task.
            if (!terminables.hasTerminated() && blockDisplay != null && !blockDisplay.isDead()) {
                blockDisplay.remove();
            }
            terminables.closeAndReportException();
        }

        @Override
        public <T extends AutoCloseable> T bind(T terminable) {
            // Every bound resource is cast to Terminable. The one bound here is the repeating task
            // from start.
            this.terminables.accept((Terminable) terminable);
            return terminable;
        }

        @Override
        public void setCancelled() {
            // Cancelling ends the tracker through the same terminate call an expired duration
            // uses. After that, getCancelled returns true because the registry has terminated.
            terminate();
        }

        @Override
        public boolean getCancelled() {
            return terminables.hasTerminated();
        }
    }

}
