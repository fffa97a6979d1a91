/*
 * Parses a condition line into a key, a value and an action, then evaluates it in whatever context
 * the caller has: a lone entity or location, a skill's caster, trigger or targets, a spawn point,
 * a spawner or a drop. Each evaluate method tests the object from getDispatchTarget against a
 * fixed order of check interfaces, calls the first one that matches and passes the raw result
 * through handleOutcome, which applies the action. Any exception or error gives false with the
 * action skipped, and a context with no matching form logs an error and gives false. Skills named
 * by the cast actions are looked up in the skill manager's second pass.
 */
package io.lumine.mythic.core.skills;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.conditions.ICasterCondition;
import io.lumine.mythic.api.skills.conditions.IEntityComparisonCondition;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.conditions.IEntityLocationComparisonCondition;
import io.lumine.mythic.api.skills.conditions.ILocationComparisonCondition;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.api.skills.conditions.ISkillCondition;
import io.lumine.mythic.api.skills.conditions.ISkillMetaComparisonCondition;
import io.lumine.mythic.api.skills.conditions.ISkillMetaCondition;
import io.lumine.mythic.api.skills.conditions.ISkillMetaLocationComparisonCondition;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.config.MythicLineConfigImpl;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.spawning.random.RandomSpawnPoint;
import io.lumine.mythic.core.spawning.spawners.MythicSpawner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.Optional;

import lombok.Getter;

/**
 * A condition line: {@code name{options} [value] [action [argument]]}. What the condition tests
 * is given by the check forms the subclass implements ({@link IEntityCondition},
 * {@link ILocationCondition}, {@link ICasterCondition}, {@link ISkillMetaCondition} and the
 * comparison forms); the evaluate methods pick the form that fits the context they are called
 * in. The action decides what a result means: {@code true} (the default) requires it,
 * {@code false} negates it, {@code power x} multiplies the skill's power when it passes,
 * {@code cast skill} casts a skill when it passes, {@code castinstead skill} casts a skill
 * instead of the one checked, {@code orelsecast skill} casts a skill when it fails.
 */
public abstract class SkillCondition implements ISkillCondition {

	/**
	 * REQUIRED is the default, and REQUIRED and TRUE both keep the result as it is.
	 */
	public enum ConditionAction {
		REQUIRED, TRUE, FALSE, POWER, CAST, CASTINSTEAD, ORELSECAST, CANCEL;

		/**
		 * Matches names in any case, so "False" works as well as "FALSE"; null or an unknown word
		 * gives empty, which the constructor reads as "not an action".
		 */
		public static Optional<ConditionAction> of(String string) {
			if (string == null) return Optional.empty();
			try {
				return Optional.of(ConditionAction.valueOf(string.toUpperCase(Locale.ROOT)));
			} catch (IllegalArgumentException ex) {
				return Optional.empty();
			}
		}
	}

	@Getter
	protected final String conditionLine;
	@Getter
	protected String conditionKey;
	/**
	 * The value written after the condition in the short form ({@code altitude 5to10}); used as
	 * the default of its main option.
	 */
	protected String conditionVar = "0";
	@Getter
	protected ConditionAction action = ConditionAction.REQUIRED;
	protected String actionVar = null;
	protected Optional<Skill> actionSkill = Optional.empty();
	@Getter
	protected ThreadSafetyLevel threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

	public SkillCondition(String line) {
		this.conditionLine = line == null ? "" : line.trim();

		// Trace for "distance{max=10} 5to10 castinstead Other": the key is "distance" (everything
		// from the brace on is cut), the value "5to10", the action CASTINSTEAD and the argument
		// "Other". Words after the argument are ignored, and a null line leaves an empty key.
		final String[] split = MythicLineConfigImpl.unparseBlock(this.conditionLine).split(" ");
		this.conditionKey = split[0].contains("{") ? split[0].substring(0, split[0].indexOf('{')) : split[0];

		int index = 1;
		// The second word is taken as the value only when it is not an action name, so "onground
		// false" leaves the value at "0" and sets the action, and a value spelled like an action,
		// such as "true", is read as the action.
		if (split.length > index && ConditionAction.of(split[index]).isEmpty()) {
			this.conditionVar = MythicLineConfigImpl.parseBlock(split[index]);
			index++;
		}
		if (split.length > index) {
			// The argument is read only right after a recognised action; an unknown word in this
			// place leaves the action at REQUIRED.
			final Optional<ConditionAction> maybeAction = ConditionAction.of(split[index]);
			if (maybeAction.isPresent()) {
				this.action = maybeAction.get();
				index++;
				if (split.length > index) {
					this.actionVar = MythicLineConfigImpl.parseBlock(split[index]);
				}
			}
		}

		// Only the three cast actions look up a skill. The lookup waits for the second pass, and
		// until it runs actionSkill is empty, so a cast does nothing.
		if (this.actionVar != null && (this.action == ConditionAction.CAST || this.action == ConditionAction.CASTINSTEAD || this.action == ConditionAction.ORELSECAST)) {
			final String skillName = this.actionVar;
			this.getPlugin().getSkillManager().queueSecondPass(() -> this.actionSkill = this.getPlugin().getSkillManager().getSkill(skillName));
		}
	}

	public MythicBukkit getPlugin() {
		return MythicBukkit.inst();
	}

	/**
	 * The object whose check forms are used; a custom condition hands over to the condition it
	 * loaded.
	 */
	protected ISkillCondition getDispatchTarget() {
		// Every evaluate method tests the returned object, so an override that returns another
		// condition moves all checks to it, while this line's action still decides the outcome.
		return this;
	}

	/*
	 * Outcome
	 */

	/**
	 * Applies the action to a result where there is no skill metadata to act on.
	 */
	public boolean handleOutcome(boolean result) {
		// Outcome without metadata: FALSE, CASTINSTEAD and CANCEL negate the result, POWER and
		// CAST always pass, and REQUIRED, TRUE and ORELSECAST keep the result. No skill is cast
		// and no power changes.
		switch (this.action) {
			case FALSE:
				return !result;
			case POWER:
			case CAST:
				return true;
			case CASTINSTEAD:
				return !result;
			case CANCEL:
				return !result;
			default:
				return result;
		}
	}

	/**
	 * Applies the action to a result; with skill metadata the power and cast actions take effect.
	 */
	public boolean handleOutcome(Object context, boolean result) {
		// Drop metadata, spawners and spawn points come here as context, so for them the power and
		// cast actions only shape the result.
		if (!(context instanceof SkillMetadata meta)) {
			return this.handleOutcome(result);
		}
		switch (this.action) {
			case FALSE:
				return !result;
			case POWER:
				// Example: power 2.0 with "power 1.5" becomes 3.0 when the check passes. A bad
				// number is logged and the condition still passes.
				if (result && this.actionVar != null) {
					try {
						meta.setPower(meta.getPower() * Float.parseFloat(this.actionVar));
					} catch (NumberFormatException ex) {
						MythicLogger.errorCondition(this, "Invalid power modifier '" + this.actionVar + "'");
					}
				}
				return true;
			case CAST:
				if (result) {
					// Each cast gets its own deepClone, so the other skill does not work on the
					// checked skill's metadata object.
					this.actionSkill.ifPresent(skill -> skill.execute(meta.deepClone()));
				}
				return true;
			// On a pass the other skill runs and this one is blocked; on a fail this one goes on.
			case CASTINSTEAD:
				if (result) {
					this.actionSkill.ifPresent(skill -> skill.execute(meta.deepClone()));
					return false;
				}
				return true;
			// The only cast action whose result still counts: a fail casts the skill and still
			// fails.
			case ORELSECAST:
				if (!result) {
					this.actionSkill.ifPresent(skill -> skill.execute(meta.deepClone()));
				}
				return result;
			// On a pass the event is cancelled and the check fails; on a fail it passes.
			case CANCEL:
				if (result) {
					meta.cancelEvent();
					return false;
				}
				return true;
			default:
				return result;
		}
	}

	private SkillCaster casterOf(AbstractEntity entity) {
		return entity == null ? null : this.getPlugin().getSkillManager().getCaster(entity);
	}

	/**
	 * Logs and fails without applying the action, so even a "false" action does not turn an
	 * unsupported check into a pass.
	 */
	private boolean unsupported(String context) {
		MythicLogger.errorCondition(this, "This condition cannot be used as a " + context + " condition");
		return false;
	}

	/*
	 * Evaluation
	 */

	/**
	 * Checks an entity on its own.
	 */
	public boolean evaluateEntity(AbstractEntity entity) {
		// The first form that matches wins, so a condition that implements several forms is tested
		// as the earliest one in this list.
		final ISkillCondition target = this.getDispatchTarget();
		try {
			if (target instanceof IEntityCondition c) {
				return this.handleOutcome(c.check(entity));
			} else if (target instanceof ILocationCondition c) {
				return this.handleOutcome(c.check(entity.getLocation()));
			} else if (target instanceof ICasterCondition c) {
				return this.handleOutcome(c.check(this.casterOf(entity)));
			}
		} catch (Exception | Error ex) {
			MythicLogger.errorCondition(this, "An internal error occurred", ex);
			return false;
		}
		return this.unsupported("entity");
	}

	/**
	 * Checks the caster of a skill.
	 */
	public boolean evaluateCaster(SkillMetadata meta) {
		final ISkillCondition target = this.getDispatchTarget();
		try {
			// Forms that take the whole metadata come first, then the caster, then its entity,
			// then its location.
			if (target instanceof ISkillMetaCondition c) {
				return this.handleOutcome(meta, c.check(meta));
			} else if (target instanceof ICasterCondition c) {
				return this.handleOutcome(meta, c.check(meta.getCaster()));
			} else if (target instanceof IEntityCondition c) {
				return this.handleOutcome(meta, c.check(meta.getCaster().getEntity()));
			} else if (target instanceof ILocationCondition c) {
				return this.handleOutcome(meta, c.check(meta.getCaster().getLocation()));
			}
		} catch (Exception | Error ex) {
			MythicLogger.errorCondition(this, "An internal error occurred", ex);
			return false;
		}
		return this.unsupported("caster");
	}

	/**
	 * Checks the entity that triggered a skill.
	 */
	public boolean evaluateTrigger(SkillMetadata meta) {
		final ISkillCondition target = this.getDispatchTarget();
		final AbstractEntity trigger = meta.getTrigger();
		try {
			// With no trigger entity the check fails before the action is applied, even for a
			// "false" action.
			if (trigger == null) {
				return false;
			}
			// Comparisons against the caster come first, then forms on the trigger alone, and a
			// metadata-only form is tried last.
			if (target instanceof ISkillMetaComparisonCondition c) {
				return this.handleOutcome(meta, c.check(meta, trigger));
			} else if (target instanceof IEntityComparisonCondition c) {
				return this.handleOutcome(meta, c.check(meta.getCaster().getEntity(), trigger));
			} else if (target instanceof IEntityCondition c) {
				return this.handleOutcome(meta, c.check(trigger));
			} else if (target instanceof ICasterCondition c) {
				return this.handleOutcome(meta, c.check(this.casterOf(trigger)));
			} else if (target instanceof ILocationCondition c) {
				return this.handleOutcome(meta, c.check(trigger.getLocation()));
			} else if (target instanceof ISkillMetaCondition c) {
				return this.handleOutcome(meta, c.check(meta));
			}
		} catch (Exception | Error ex) {
			MythicLogger.errorCondition(this, "An internal error occurred", ex);
			return false;
		}
		return this.unsupported("trigger");
	}

	/**
	 * Checks one target entity of a skill.
	 */
	public boolean evaluateToEntity(SkillMetadata meta, AbstractEntity entity) {
		final ISkillCondition target = this.getDispatchTarget();
		try {
			// Order: metadata comparison, entity comparison with the caster's entity, the target
			// alone, the caster's entity or location against the target's location, the target's
			// location alone, the target as a caster, and last the metadata alone.
			if (target instanceof ISkillMetaComparisonCondition c) {
				return this.handleOutcome(meta, c.check(meta, entity));
			} else if (target instanceof IEntityComparisonCondition c) {
				return this.handleOutcome(meta, c.check(meta.getCaster().getEntity(), entity));
			} else if (target instanceof IEntityCondition c) {
				return this.handleOutcome(meta, c.check(entity));
			} else if (target instanceof IEntityLocationComparisonCondition c) {
				return this.handleOutcome(meta, c.check(meta.getCaster().getEntity(), entity.getLocation()));
			} else if (target instanceof ILocationComparisonCondition c) {
				return this.handleOutcome(meta, c.check(meta.getCaster().getLocation(), entity.getLocation()));
			} else if (target instanceof ILocationCondition c) {
				return this.handleOutcome(meta, c.check(entity.getLocation()));
			} else if (target instanceof ICasterCondition c) {
				return this.handleOutcome(meta, c.check(this.casterOf(entity)));
			} else if (target instanceof ISkillMetaCondition c) {
				return this.handleOutcome(meta, c.check(meta));
			}
		} catch (Exception | Error ex) {
			MythicLogger.errorCondition(this, "An internal error occurred", ex);
			return false;
		}
		return this.unsupported("target");
	}

	/**
	 * Checks an entity against another (the first one being the caster's side).
	 */
	public boolean evaluateToEntity(AbstractEntity base, AbstractEntity entity) {
		final ISkillCondition target = this.getDispatchTarget();
		try {
			// Without metadata, base is the first side of every comparison and the action can only
			// shape the result.
			if (target instanceof IEntityComparisonCondition c) {
				return this.handleOutcome(c.check(base, entity));
			} else if (target instanceof IEntityCondition c) {
				return this.handleOutcome(c.check(entity));
			} else if (target instanceof IEntityLocationComparisonCondition c) {
				return this.handleOutcome(c.check(base, entity.getLocation()));
			} else if (target instanceof ILocationComparisonCondition c) {
				return this.handleOutcome(c.check(base.getLocation(), entity.getLocation()));
			} else if (target instanceof ILocationCondition c) {
				return this.handleOutcome(c.check(entity.getLocation()));
			} else if (target instanceof ICasterCondition c) {
				return this.handleOutcome(c.check(this.casterOf(entity)));
			}
		} catch (Exception | Error ex) {
			MythicLogger.errorCondition(this, "An internal error occurred", ex);
			return false;
		}
		return this.unsupported("target");
	}

	/**
	 * Checks a location on its own.
	 */
	public boolean evaluateLocation(AbstractLocation location) {
		final ISkillCondition target = this.getDispatchTarget();
		try {
			if (target instanceof ILocationCondition c) {
				return this.handleOutcome(c.check(location));
			}
		} catch (Exception | Error ex) {
			MythicLogger.errorCondition(this, "An internal error occurred", ex);
			return false;
		}
		return this.unsupported("location");
	}

	/**
	 * Checks a location against an entity (the caster's side).
	 */
	public boolean evaluateToLocation(AbstractEntity base, AbstractLocation location) {
		final ISkillCondition target = this.getDispatchTarget();
		try {
			if (target instanceof ILocationCondition c) {
				return this.handleOutcome(c.check(location));
			} else if (target instanceof IEntityLocationComparisonCondition c) {
				return this.handleOutcome(c.check(base, location));
			} else if (target instanceof ILocationComparisonCondition c) {
				return this.handleOutcome(c.check(base.getLocation(), location));
			}
		} catch (Exception | Error ex) {
			MythicLogger.errorCondition(this, "An internal error occurred", ex);
			return false;
		}
		return this.unsupported("location");
	}

	/**
	 * Checks one target location of a skill.
	 */
	public boolean evaluateToLocation(SkillMetadata meta, AbstractLocation location) {
		final ISkillCondition target = this.getDispatchTarget();
		try {
			// Forms that take metadata are tried first.
			if (target instanceof ISkillMetaLocationComparisonCondition c) {
				return this.handleOutcome(meta, c.check(meta, location));
			} else if (target instanceof ISkillMetaCondition c) {
				return this.handleOutcome(meta, c.check(meta));
			} else if (target instanceof ILocationCondition c) {
				return this.handleOutcome(meta, c.check(location));
			}
		} catch (Exception | Error ex) {
			MythicLogger.errorCondition(this, "An internal error occurred", ex);
			return false;
		}
		// When no metadata form fits, this falls back to the check against the caster's entity,
		// where an unsupported condition is reported as a location condition.
		return this.evaluateToLocation(meta.getCaster().getEntity(), location);
	}

	/**
	 * Keeps the skill's targets that pass; fails when none is left.
	 */
	public boolean evaluateTargets(SkillMetadata meta) {
		// Entity targets take precedence, and location targets are checked only when there are
		// none. Metadata with neither kind of target fails.
		if (meta.getEntityTargets() != null && !meta.getEntityTargets().isEmpty()) {
			final Collection<AbstractEntity> targets = new ArrayList<>(meta.getEntityTargets());
			// Null, dead and invalid targets are dropped before the condition runs. Example:
			// targets A, B and C, with B dead and C failing, leave [A], and the check passes.
			targets.removeIf(target -> target == null || target.isDead() || !target.isValid() || !this.evaluateToEntity(meta, target));
			// Writing the list back narrows the targets for the remaining target conditions and
			// for the mechanics that run afterwards.
			meta.setEntityTargets(targets);
			return !targets.isEmpty();
		} else if (meta.getLocationTargets() != null && !meta.getLocationTargets().isEmpty()) {
			final Collection<AbstractLocation> targets = new ArrayList<>(meta.getLocationTargets());
			targets.removeIf(target -> !this.evaluateToLocation(meta, target));
			meta.setLocationTargets(targets);
			return !targets.isEmpty();
		}
		return false;
	}

	public boolean evaluateRandomSpawnPoint(RandomSpawnPoint rsp) {
		final ISkillCondition target = this.getDispatchTarget();
		try {
			if (target instanceof ILocationCondition c) {
				// The spawn point is the context, so handleOutcome applies only the rules for
				// results without metadata.
				return this.handleOutcome(rsp, c.check(rsp.getLocation()));
			}
		} catch (Exception | Error ex) {
			MythicLogger.errorCondition(this, "An internal error occurred", ex);
			return false;
		}
		return this.unsupported("spawn");
	}

	public boolean evaluateSpawner(MythicSpawner spawner, AbstractLocation spawnLocation) {
		final ISkillCondition target = this.getDispatchTarget();
		try {
			if (target instanceof ILocationCondition c) {
				// Only spawnLocation is checked, and the spawner serves as context, so no power or
				// cast action takes effect.
				return this.handleOutcome(spawner, c.check(spawnLocation));
			}
		} catch (Exception | Error ex) {
			MythicLogger.errorCondition(this, "An internal error occurred", ex);
			return false;
		}
		return this.unsupported("spawner");
	}

	/**
	 * Checks the caster a drop comes from.
	 */
	public boolean evaluateDropper(DropMetadata meta) {
		final ISkillCondition target = this.getDispatchTarget();
		final Optional<SkillCaster> dropper = meta.getDropper();
		try {
			// No dropper means a fail before the action is applied.
			if (dropper.isEmpty()) return false;
			if (target instanceof ICasterCondition c) {
				return this.handleOutcome(meta, c.check(dropper.get()));
			} else if (target instanceof IEntityCondition c) {
				return this.handleOutcome(meta, c.check(dropper.get().getEntity()));
			} else if (target instanceof ILocationCondition c) {
				return this.handleOutcome(meta, c.check(dropper.get().getLocation()));
			}
		} catch (Exception | Error ex) {
			MythicLogger.errorCondition(this, "An internal error occurred", ex);
			return false;
		}
		return this.unsupported("drop");
	}

	/**
	 * Checks the entity that caused a drop (the killer).
	 */
	public boolean evaluateDropCause(DropMetadata meta) {
		final ISkillCondition target = this.getDispatchTarget();
		final Optional<AbstractEntity> cause = meta.getCause();
		try {
			if (cause.isEmpty()) return false;
			// The comparison of the dropper's entity with the cause is used only when a dropper is
			// known. Otherwise a comparison-only condition falls through the other forms and may
			// end as unsupported.
			if (target instanceof IEntityComparisonCondition c && meta.getDropper().isPresent()) {
				return this.handleOutcome(meta, c.check(meta.getDropper().get().getEntity(), cause.get()));
			} else if (target instanceof IEntityCondition c) {
				return this.handleOutcome(meta, c.check(cause.get()));
			} else if (target instanceof ICasterCondition c) {
				return this.handleOutcome(meta, c.check(this.casterOf(cause.get())));
			} else if (target instanceof ILocationCondition c) {
				return this.handleOutcome(meta, c.check(cause.get().getLocation()));
			}
		} catch (Exception | Error ex) {
			MythicLogger.errorCondition(this, "An internal error occurred", ex);
			return false;
		}
		return this.unsupported("drop");
	}

	@Override
	public String toString() {
		// Gives back the trimmed line, or "" when the line was null.
		return this.conditionLine;
	}
}
