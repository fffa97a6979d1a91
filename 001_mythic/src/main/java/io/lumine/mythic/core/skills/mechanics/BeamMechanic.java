/*
 * Draws a straight beam between the caster and a target point, shown as a stretched block display,
 * and keeps it for a set duration. Options are parsed in the constructor, and the hit and tick
 * skill names are turned into skills in a later second pass. Each cast builds a BeamTracker, which
 * fixes both endpoints, then spawns and orients the display. The tracker then runs itself every
 * tickInterval ticks to spin the block, run the tick skill and count down the remaining ticks.
 * When the count runs out or the tracker is cancelled, terminate ends it, and close removes the
 * display and closes the registry that holds the repeating task.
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
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDuration;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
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
	protected PlaceholderFloat rotationSpeed;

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
	protected PlaceholderDouble startYOffset;

	@MythicField(
			name = "endYOffset",
			aliases = "eyo",
			description = "End Y offset",
			defValue = "0"
	)
	protected PlaceholderDouble endYOffset;

	/**
	 * Raw skill names from the line, kept until the second pass turns them into onHitSkill and
	 * onTickSkill.
	 */
	protected String onHitSkillName;
	protected String onTickSkillName;

	public BeamMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);

		this.onHitSkillName = mlc.getString(new String[]{"onhitskill", "onhit", "oh"});
		this.onTickSkillName = mlc.getString(new String[]{"ontickskill", "ontick", "ot"});

		this.duration = mlc.getPlaceholderDuration(new String[]{"duration", "d"}, DurationUnit.TICKS, "20");
		this.tickInterval = mlc.getPlaceholderDuration(new String[]{"tickinterval", "interval", "i"}, DurationUnit.TICKS, "1");

		// Upper-cased so e.g. 'glass' matches GLASS. A name that is unknown or not a block
		// material falls back to END_ROD, because the display needs block data.
		String materialName = mlc.getString(new String[]{"material", "m"}, "END_ROD").toUpperCase();
		this.material = Material.getMaterial(materialName);
		if (this.material == null || !this.material.isBlock()) {
			MythicLogger.errorMechanicConfig(this, mlc, "Invalid material specified, defaulting to END_ROD.");
			this.material = Material.END_ROD;
		}

		this.rotationSpeed = mlc.getPlaceholderFloat(new String[]{"rotationspeed", "rs"}, 0);
		// Read as a plain double, so unlike the other numeric options it cannot use placeholders.
		this.hitRadius = mlc.getDouble(new String[]{"hitradius", "radius", "r"}, 1.0);

		this.startYOffset = mlc.getPlaceholderDouble(new String[]{"startyoffset", "syo"}, 0d);
		this.endYOffset = mlc.getPlaceholderDouble(new String[]{"endyoffset", "eyo"}, 0d);

		// Resolve the referenced skills in the second pass
		this.getManager().queueSecondPass(() -> {
			// Until the second pass runs, both optionals stay empty; a name that was never set
			// leaves its optional empty for good.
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
		// Any exception while building the tracker, e.g. while spawning the display, is logged and
		// reported as ERROR instead of propagating to the caller.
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
		// The entity's location is read once, so the beam ends where the target stood at cast time
		// and does not follow it.
		return this.castAtLocation(data, target.getLocation());
	}

	public class BeamTracker implements IParentSkill, Runnable, Terminable, TerminableConsumer {
		private final TerminableRegistry terminables = TerminableRegistry.create();
		private Task task;

		private final SkillMetadata data;
		private final AbstractLocation startLocation;
		private final AbstractLocation endLocation;
		private final Display blockDisplay;
		private final double beamLength;
		private final Vector3f beamScale;
		/**
		 * Counts down by tickInterval on every run; the task ends on the first run that finds it
		 * at zero or below.
		 */
		private int ticksRemaining;
		private final int tickInterval;

		private float currentRotation;

		public BeamTracker(SkillMetadata data, AbstractLocation target) {
			// The tracker works on its own deep copy, marked as the calling event and as sync, so
			// later changes to it never reach the caller's metadata.
			this.data = data.deepClone();
			this.data.setCallingEvent(this);
			this.data.setIsAsync(false);

			AbstractLocation casterLocation = data.getCaster().getLocation().clone();
			// The offsets resolve once against the caller's metadata; the clone ensures that
			// adding the offset cannot alter the object getLocation returned.
			this.startLocation = casterLocation.add(0.0, BeamMechanic.this.startYOffset.get(data), 0.0);

			this.endLocation = target.clone().add(0.0, BeamMechanic.this.endYOffset.get(data), 0.0);
			this.beamLength = startLocation.distance(endLocation);
			// Unit cross-section stretched along local Z to the full start-to-end distance, e.g.
			// endpoints 6 blocks apart give a scale of (1, 1, 6).
			this.beamScale = new Vector3f(1.0f, 1.0f, (float) beamLength);
			this.currentRotation = 0.0f;

			this.ticksRemaining = BeamMechanic.this.duration.get(data).getTicks();
			// Clamped to at least 1 tick so the repeating task always has a positive period, even
			// when the interval resolves to 0.
			this.tickInterval = Math.max(1, BeamMechanic.this.tickInterval.get(data).getTicks());

			// The display is created before start(), so run() never sees a null blockDisplay.
			this.blockDisplay = createBeamDisplay();
			start();
		}

		private void start() {
			// Scheduled on the region of the start point with no initial delay. bindWith places
			// the task in this tracker's registry, so closing the tracker also closes the task.
			task = Schedulers.of(BukkitAdapter.adapt(startLocation))
					.runRepeating(this, 0L, tickInterval);
			task.bindWith(this);
		}

		private Display createBeamDisplay() {
			// Midpoint between start and end locations
			AbstractLocation midPoint = startLocation.clone().add(endLocation).multiply(0.5);
			// The display spawns at the midpoint; its transform is then set with a translation that
			// centres the stretched block, across and along its length, on it.
			BlockDisplay display = (BlockDisplay) BukkitAdapter.adapt(midPoint).getWorld().spawnEntity(
					BukkitAdapter.adapt(midPoint), EntityType.BLOCK_DISPLAY);
			display.setBlock(BeamMechanic.this.material.createBlockData());

			// Calculate direction vector from start to end location
			Vector direction = BukkitAdapter.adapt(endLocation).toVector()
					.subtract(BukkitAdapter.adapt(startLocation).toVector())
					.normalize();
			// JOML needs its own float vector, so the Bukkit direction is copied component by
			// component.
			Vector3f jomlDirection = new Vector3f(
					(float) direction.getX(), (float) direction.getY(), (float) direction.getZ());

			// Use the lookAlong method to calculate the rotation
			Quaternionf rotationQuaternion = new Quaternionf().lookAlong(jomlDirection, new Vector3f(0, 1, 0));

			// With length 6, the unrotated offset is (-0.5, -0.5, -3): this moves the unit block,
			// stretched to 0..6 along Z, so that its centre sits at the origin before it is
			// rotated. The right rotation starts as identity, and it is the only part
			// updateBeamRotation later changes.
			Transformation transformation = new Transformation(
					rotationQuaternion.transform(new Vector3f(-0.5f, -0.5f, (float) -beamLength / 2f)),
					rotationQuaternion,
					beamScale,
					new Quaternionf()
			);
			display.setTransformation(transformation);

			return display;
		}

		@Override
		public void run() {
			// Checked before any work. With duration 20 and interval 5, the beam acts at ticks 0,
			// 5, 10 and 15 (20→15→10→5→0), and the run at tick 20 ends it; a duration of 0 ends it
			// on the very first run.
			if (ticksRemaining <= 0) {
				terminate();
				return;
			}

			// Resolved on every run against the tracker's metadata, and added once per run, that
			// is, once every tickInterval ticks.
			float rotationSpeedValue = BeamMechanic.this.rotationSpeed.get(data);
			if (rotationSpeedValue != 0) {
				currentRotation += rotationSpeedValue;
				// Wraps a single turn, e.g. 350 plus 30 gives 20.
				if (currentRotation >= 360) {
					currentRotation -= 360;
				}
				// Rebuilt only when there is spin, so a beam with speed 0 keeps the transform it
				// was spawned with.
				updateBeamRotation();
			}

			detectHits();

			if (BeamMechanic.this.onTickSkill.isPresent() && BeamMechanic.this.onTickSkill.get().isUsable(data)) {
				// Each tick skill gets a fresh clone with its origin at the beam start, so
				// whatever the skill changes stays out of the tracker's metadata.
				SkillMetadata sData = data.deepClone();
				sData.setOrigin(startLocation);
				BeamMechanic.this.onTickSkill.get().execute(sData);
			}

			ticksRemaining -= tickInterval;
		}

		private void updateBeamRotation() {
			// Update the display transformation to reflect the current rotation
			Quaternionf rightRotation = new Quaternionf().rotateZ((float) Math.toRadians(currentRotation));

			// The current transform is read only to reuse its left rotation and scale, which stay
			// as createBeamDisplay set them.
			Transformation transformation = blockDisplay.getTransformation();
			// The block spins about its own centre line, so the translation keeps that line on the
			// beam.
			Vector3f translation = rightRotation.transform(new Vector3f(0.5f, 0.5f, 0f)).add(0f, 0f, (float) beamLength / 2f);
			// Quaternionf.transform and Vector3f.negate both modify translation in place, so no
			// return value needs keeping. translation ends up as the negated, left-rotated offset
			// of the spun block's centre.
			transformation.getLeftRotation().transform(translation).negate();
			Transformation newTransformation = new Transformation(
					translation,
					transformation.getLeftRotation(),
					transformation.getScale(),
					rightRotation
			);
			blockDisplay.setTransformation(newTransformation);
		}

		private void detectHits() {}

		@Override
		public void close() {
			// The display is removed only on the first close while it still exists; the registry,
			// which holds the repeating task, is closed on every call.
			if (!this.terminables.hasTerminated() && blockDisplay != null && !blockDisplay.isDead())
				blockDisplay.remove();
			this.terminables.closeAndReportException();
		}

		@Override
		public <T extends AutoCloseable> T bind(T terminable) {
			// Because of the cast, only Terminable objects may be bound; anything else throws
			// ClassCastException.
			this.terminables.accept((Terminable) terminable);
			return terminable;
		}

		@Override
		public void setCancelled() {
			// Cancelling ends the beam through terminate, and getCancelled reports true once the
			// registry has terminated.
			this.terminate();
		}

		@Override
		public boolean getCancelled() {
			return this.terminables.hasTerminated();
		}
	}
}
