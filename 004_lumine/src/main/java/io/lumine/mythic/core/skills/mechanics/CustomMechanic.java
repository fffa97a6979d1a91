/*
 * Stands in for a mechanic name the built-in set does not know. At construction it fires a load
 * event, and another plugin may supply the mechanic; without one, an error is logged and casts
 * return INVALID_CONFIG or INVALID_TARGET. When a mechanic is found, its thread-safety level is
 * copied, and every cast form is passed on to it if it implements the matching interface.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.ISkillMechanic;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;

import java.io.File;
import java.util.ArrayList;
import java.util.Optional;

/**
 * A mechanic name that no built-in mechanic has: other plugins are asked for it through a
 * {@link MythicMechanicLoadEvent}, and the mechanic they register is cast in its place.
 */
public class CustomMechanic extends SkillMechanic implements ITargetedEntitySkill, ITargetedLocationSkill, INoTargetSkill {

	private final String mechanicName;
	private Optional<ISkillMechanic> mechanic = Optional.empty();

	public CustomMechanic(SkillExecutor manager, File file, String name, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		this.mechanicName = name;

		final MythicMechanicLoadEvent event = new MythicMechanicLoadEvent(this, name, mlc);
		Events.call(event);
		this.mechanic = event.getMechanic();

		if (this.mechanic.isEmpty()) {
			MythicLogger.errorMechanicConfig(this, mlc, "The mechanic '" + name + "' does not exist");
		} else {
			// Without a mechanic the level stays at whatever the parent class set.
			this.threadSafetyLevel = this.mechanic.get().getThreadSafetyLevel();
		}
	}

	public String getMechanicName() {
		return this.mechanicName;
	}

	public Optional<ISkillMechanic> getMechanic() {
		return this.mechanic;
	}

	@Override
	protected SkillResult castOnTargets(SkillMetadata meta) {
		if (this.mechanic.isEmpty()) {
			return SkillResult.INVALID_CONFIG;
		}
		final ISkillMechanic inner = this.mechanic.get();
		// Returned when the inner mechanic fits none of the forms below that have targets, and is
		// not a no-target skill either.
		SkillResult result = SkillResult.INVALID_TARGET;
		// Entity targets take priority over location targets; the result returned is the one from
		// the last target.
		if (inner instanceof ITargetedEntitySkill entitySkill && meta.hasEntityTargets()) {
			// The loop runs over a copy, so the inner mechanic cannot change the list while it is
			// being iterated.
			for (AbstractEntity target : new ArrayList<>(meta.getEntityTargets())) {
				result = entitySkill.castAtEntity(meta, target);
			}
			return result;
		}
		if (inner instanceof ITargetedLocationSkill locationSkill && meta.hasLocationTargets()) {
			for (AbstractLocation target : new ArrayList<>(meta.getLocationTargets())) {
				result = locationSkill.castAtLocation(meta, target);
			}
			return result;
		}
		// Only reached when no targeted form of the inner mechanic matched the targets that are
		// present.
		if (inner instanceof INoTargetSkill noTargetSkill) {
			return noTargetSkill.cast(meta);
		}
		return result;
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		if (this.mechanic.isPresent() && this.mechanic.get() instanceof ITargetedEntitySkill entitySkill) {
			return entitySkill.castAtEntity(data, target);
		}
		// Also returned when no mechanic was found at construction.
		return SkillResult.INVALID_TARGET;
	}

	@Override
	public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
		if (this.mechanic.isPresent() && this.mechanic.get() instanceof ITargetedLocationSkill locationSkill) {
			return locationSkill.castAtLocation(data, target);
		}
		return SkillResult.INVALID_TARGET;
	}

	@Override
	public SkillResult cast(SkillMetadata data) {
		if (this.mechanic.isPresent() && this.mechanic.get() instanceof INoTargetSkill noTargetSkill) {
			return noTargetSkill.cast(data);
		}
		return SkillResult.INVALID_TARGET;
	}
}
