/*
 * Resolves a targeter's location from a named skill variable. The constructor reads the variable
 * name and scope once from the line config. Each call to getLocations then looks the name up in
 * the registry for that scope, skill data and caster entity. A location or vector variable is
 * turned into a single mutated target.
 */
package io.lumine.mythic.core.skills.targeters;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.VariableRegistry;
import io.lumine.mythic.core.skills.variables.VariableScope;
import io.lumine.mythic.core.skills.variables.types.LocationVariable;
import io.lumine.mythic.core.skills.variables.types.VectorVariable;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;

@MythicTargeter(
		author = "Torvel",
		name = "variableLocation",
		aliases = { "varLocation" },
		description = "Targets the location stored in a variable"
)
public class VariableLocationTargeter extends ILocationSelector {

	// Variable name with any scope prefix removed; it stays null when no name option is given.
	protected String key;
	protected VariableScope scope = VariableScope.SKILL;

	public VariableLocationTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);

		this.key = mlc.getString(new String[] { "name", "n", "variable", "var", "key", "k" }, null);
		if (key == null) {
			MythicLogger.errorTargeterConfig(this, mlc, "Variable name must be set.");
			return;
		}

		// A dotted name carries its scope, so "skill.foo" gives the prefix "SKILL" and the key
		// "foo"; only the first two dot-separated parts are read. An explicit scope option still
		// overrides this prefix.
		var prefixVar = VariableScope.SKILL.toString();
		if (key.contains(".")) {
			var split = key.split("\\.");
			prefixVar = split[0].toUpperCase();
			key = split[1];
		}

		var strScope = mlc.getString(new String[] { "scope", "s" }, prefixVar);

		// An unknown scope is logged, and the field keeps its SKILL default.
		try {
			this.scope = VariableScope.valueOf(strScope.toUpperCase());
		} catch (Exception ex) {
			MythicLogger.errorTargeterConfig(this, mlc, "'" + strScope + "' is not a valid variable scope.");
		}
	}

	@Override
	public Collection<AbstractLocation> getLocations(SkillMetadata data) {
		SkillCaster caster = data.getCaster();
		Collection<AbstractLocation> targets = Lists.newArrayList();
		VariableRegistry registry = getPlugin().getVariableManager().getRegistry(scope, data, caster.getEntity());
		Variable variable = registry.get(key);

		// An unset variable yields an empty list and is logged only at debug level.
		if (variable == null) {
			MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK,
					"Variable {0} is not set in VariableLocation targeter", key);
			return targets;
		}

		if (variable instanceof LocationVariable locationVariable) {
			targets.add(mutate(data, locationVariable.getValue()));
		} else if (variable instanceof VectorVariable vectorVariable) {
			// A vector carries no world, so the caster entity's world is used to place it.
			AbstractLocation location = vectorVariable.getValue().toLocation(caster.getEntity().getWorld());
			targets.add(mutate(data, location));
		} else {
			// Any other variable type is reported as a config error and leaves the list empty.
			MythicLogger.errorTargeterConfig(this, config,
					"VariableLocation var '" + key + "' is not a valid variable type.");
		}

		return targets;
	}
}
