package io.lumine.mythic.core.skills.variables;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;

import java.io.File;

/**
 * Base of the mechanics that change a variable: reads its name ({@code var=scope.name} or
 * {@code name=...;scope=...}) and how long a changed variable lasts ({@code duration} in ticks,
 * {@code save}).
 */
public abstract class VariableMechanic extends SkillMechanic {

	protected PlaceholderString key;
	protected VariableScope scope = VariableScope.SKILL;
	protected int duration;
	protected boolean save;

	public VariableMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		this.threadSafetyLevel = ThreadSafetyLevel.EITHER;

		// A missing name is logged; the mechanic is still built.
		final String strKey = mlc.getString(new String[] { "name", "n", "variable", "var", "key", "k" }, null);
		if (strKey == null) {
			MythicLogger.errorMechanicConfig(this, mlc, "Variable name must be set.");
			this.key = PlaceholderString.of("");
		} else {
			// A scope prefix in the name (var=caster.name) sets the scope.
			final VariableScopedName scopedName = VariableScopedName.of(strKey);
			this.key = scopedName.name();
			this.scope = scopedName.scope();
		}

		// An explicit scope option overrides the prefix; an invalid one is logged and the earlier
		// scope kept.
		final String strScope = mlc.getString(new String[] { "scope", "s" }, null);
		if (strScope != null) {
			try {
				this.scope = VariableScope.valueOf(strScope.toUpperCase());
			} catch (Exception ex) {
				MythicLogger.errorMechanicConfig(this, mlc, "'" + strScope + "' is not a valid variable scope.");
			}
		}

		this.duration = mlc.getInteger(new String[] { "duration", "d" }, 0);
		// Save defaults to true for every scope but SKILL.
		this.save = mlc.getBoolean(new String[] { "save" }, this.scope != VariableScope.SKILL);
	}

	public VariableManager getVariableManager() {
		return this.getPlugin().getVariableManager();
	}

	/**
	 * Sets when the variable expires: after the duration (in ticks), or never; a variable that is
	 * not to be saved is marked so.
	 */
	protected void handleDuration(Variable var) {
		if (var == null) return;
		// A positive duration wins even when save is false.
		if (this.duration > 0) {
			// Ticks to milliseconds at 50 per tick: duration=100 gives now plus 5000 ms. The long
			// factor keeps a large duration from overflowing int.
			var.setExpirationTime(System.currentTimeMillis() + this.duration * 50L);
		} else if (!this.save) {
			var.setExpirationTime(1);
		} else {
			// With no duration and save left on, the variable never expires.
			var.setExpirationTime(0);
		}
	}
}
