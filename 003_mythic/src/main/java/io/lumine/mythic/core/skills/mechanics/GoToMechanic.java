/*
 * Orders the casting entity to path toward a location, or toward an entity's current location, at
 * a configurable speed. Before pathing it checks that the caster is alive and valid and that the
 * destination world is loaded; a bad world is logged at most once per minute. When either spread
 * is non-zero, the destination is first moved to a safe spot within the horizontal and vertical
 * spread, with room for the caster's height. The mechanic is limited to synchronous execution.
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
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.MobExecutor;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicFields;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

@MythicMechanic(
		author = "Skillwright",
		name = "goto",
		aliases = { "pathto", "navigateto" },
		description = "Path to the target location"
)
public class GoToMechanic extends SkillMechanic implements ITargetedEntitySkill, ITargetedLocationSkill {

	@MythicField(
			name = "speed",
			aliases = "s",
			description = "The speed modifier",
			defValue = "1"
	)
	protected PlaceholderDouble speedModifier;

	@MythicFields({
			@MythicField(
					name = "spreadH",
					aliases = "sh",
					description = "The horizontal spread to the target location",
					defValue = "0"
			),
			@MythicField(
					name = "spreadV",
					aliases = "sv",
					description = "The vertical spread to the target location",
					defValue = "0"
			)
	})
	protected PlaceholderDouble spreadH;

	@MythicFields({
			@MythicField(
					name = "spreadH",
					aliases = "sh",
					description = "The horizontal spread to the target location",
					defValue = "0"
			),
			@MythicField(
					name = "spreadV",
					aliases = "sv",
					description = "The vertical spread to the target location",
					defValue = "0"
			)
	})
	protected PlaceholderDouble spreadV;

	// True only when both spreads are statically zero, which lets castAtLocation skip evaluating
	// the spreads and searching for a safe location.
	private final boolean isStatic;
	// Holds the millisecond time of the last world warning; starting at 0, the first warning
	// always passes the one-minute check.
	private final AtomicLong lastInvalidWorldWarning = new AtomicLong();

	public GoToMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);

        // Navigation drives the entity's AI, so this mechanic runs only on the main thread.
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

		this.speedModifier = mlc.getPlaceholderDouble(new String[]{"speed", "s"}, 1.0D);

		this.spreadH = mlc.getPlaceholderDouble(new String[]{"spreadh", "sh"}, 0.0D);
		
		this.spreadV = mlc.getPlaceholderDouble(new String[]{"spreadv", "sv"}, 0.0D);

		isStatic = spreadH.isStaticallyEqualTo(0) && spreadV.isStaticallyEqualTo(0);
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		if(target == null || !target.isValid()) {
			return SkillResult.INVALID_TARGET;
		}
		
		// Entity targets are reduced to their current location, so all checks and pathing happen
		// in castAtLocation.
		return castAtLocation(data, target.getLocation());
	}

	@Override
	public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
		// A dead mob caster is rejected before its entity is looked up.
		if(data.getCaster() instanceof ActiveMob am && am.isDead()) {
			return SkillResult.INVALID_TARGET;
		}

		AbstractEntity caster = data.getCaster().getEntity();
		if(caster == null || !caster.isValid() || caster.isDead()) {
			return SkillResult.INVALID_TARGET;
		}

		// A null target is reported here too; warnInvalidWorld prints "<missing>" for it.
		if(target == null || target.getWorld() == null || !target.getWorld().isLoaded()) {
			warnInvalidWorld(data, target);
			return SkillResult.INVALID_TARGET;
		}

		// The context carries the destination so that spread and speed placeholders are resolved
		// against it.
		PlaceholderContext context = PlaceholderContext.builder()
				.meta(data)
				.location(target)
				.build();

		if(!isStatic) {
			double spreadH = this.spreadH.get(context);
			double spreadV = this.spreadV.get(context);

			if(data.getCaster() instanceof ActiveMob am) {
				// The spreads are cast to int, so 2.9 becomes 2; a mob needs clearance of its
				// height plus one block, other casters two blocks.
				target = MobExecutor.findSafeSpawnLocation(target, (int) spreadH, (int) spreadV, am.getType().getMythicEntity().getHeight() + 1);
			} else {
				target = MobExecutor.findSafeSpawnLocation(target, (int) spreadH, (int) spreadV, 2);
			}
		}

		MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Pathing to {0}", target.toString());

		// Speed is resolved from the same context as the spreads.
		getPlugin().getVolatileCodeHandler().getAIHandler().navigateToLocation(data.getCaster().getEntity(), target, speedModifier.get(context));

		return SkillResult.SUCCESS;
	}

	// Logs at most once per minute
	private void warnInvalidWorld(SkillMetadata data, AbstractLocation target) {
		long now = System.currentTimeMillis();
		long last = this.lastInvalidWorldWarning.get();
		// For example, if the last warning was at 100000 ms, a call at 130000 is skipped and a
		// call at 170000 logs.
		if ((now - last) < 60_000L) {
			return;
		}
		// When several threads pass the time check together, only the one whose compare-and-set
		// succeeds logs; the others return.
		if (!this.lastInvalidWorldWarning.compareAndSet(last, now)) {
			return;
		}
		String world = target != null && target.getWorld() != null ? target.getWorld().getName() : "<missing>";
		MythicLogger.error(data.getCaster(),
				"Skipping goto: destination world is missing or unloaded (world={0}, caster={1}, file={2}, skill={3})",
				world, data.getCaster().getEntity().getUniqueId(), getFilePath(), this.line);
	}
}
