/*
 * Tests whether a variable in the scoped registry equals a configured value, with one check
 * overload for each kind of caller: entity, location, skill metadata, and metadata with a target.
 * Each overload fetches the registry for that caller and resolves the variable key. It then hands
 * the configured value, with a matching placeholder context, to the variable's own checkEquality.
 * A missing registry, a missing variable, or an exception during key resolution, lookup or
 * comparison makes the condition return false.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.api.skills.conditions.ISkillMetaComparisonCondition;
import io.lumine.mythic.api.skills.conditions.ISkillMetaCondition;
import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.VariableCondition;
import io.lumine.mythic.core.skills.variables.VariableRegistry;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

@MythicCondition(author = "DevAlpha", name = "variableEquals", aliases = {
        "variableeq",
        "varequals",
        "vareq" }, version = "4.6", description = "Checks if the given variable has a particular value.")
public class VariableEqualsCondition extends VariableCondition implements IEntityCondition, ILocationCondition, ISkillMetaCondition, ISkillMetaComparisonCondition {

    // Passed unresolved to Variable.checkEquality, which decides how to compare it with the stored
    // value.
    @MythicField(name = "value", aliases = { "val", "v" }, description = "The value to match")
    private PolymorphicPlaceholder value;

    public VariableEqualsCondition(String line, MythicLineConfig mlc) {
        super(line, mlc);
        // If reading the value throws, the error is reported against this condition's config, and
        // the object is still built with value unset.
        try {
            this.value = mlc.getPolymorphicPlaceholder(new String[] { "value", "val", "v" }, null);
        } catch (Exception ex) {
            MythicLogger.errorConditionConfig(this, mlc, "Variable name must be set.");
        }
    }

    @Override
    public boolean check(AbstractEntity target) {
        VariableRegistry registry = this.getPlugin().getVariableManager().getRegistry(scope, target);
        // A scope with no registry for this entity fails quietly, without a debug line.
        if (registry == null) return false;
        try {
            // The key is resolved against the entity, so a placeholder in the variable name can
            // depend on it.
            String keyName = this.key.get(target);
            Variable var = registry.get(keyName);
            // A missing variable fails rather than being compared with a default, and the debug
            // line names the key and the scope.
            if (var == null) {
                MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Variable {0} not found in registry {1}. VariableEquals condition could not be normally parsed, and it's returning false", keyName, scope.toString());
                return false;
            } else {
                MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "VariableEquals: checking {0} == {1}", value, var.toString());
                return var.checkEquality(this.value, PlaceholderContext.builder().entity(target).build());
            }
        } catch (Exception ex) {
            // Exceptions from key resolution, lookup or comparison are reported as a condition
            // error and fall through to false.
            MythicLogger.errorCondition(this, "Failed to process VariableEquals condition", ex);
        }
        return false;
    }

    @Override
    public boolean check(SkillMetadata meta, AbstractEntity target) {
        VariableRegistry registry = this.getPlugin().getVariableManager().getRegistry(scope, meta, target);
        if (registry == null) return false;
        try {
            // Key placeholders here see both the skill metadata and the target.
            String keyName = this.key.get(meta, target);
            Variable var = registry.get(keyName);
            if (var == null) {
                MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Variable {0} not found in registry {1}. VariableEquals condition could not be normally parsed, and it's returning false", keyName, scope.toString());
                return false;
            } else {
                MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "VariableEquals: checking {0} == {1}", value, var.toString());
                // The context holds the metadata and the target, with its remaining three
                // arguments null.
                return var.checkEquality(this.value, PlaceholderContext.of(meta, target, null, null, null));
            }
        } catch (Exception ex) {
            MythicLogger.errorCondition(this, "Failed to process VariableEquals condition", ex);
        }
        return false;
    }

    @Override
    public boolean check(AbstractLocation location) {
        VariableRegistry registry = this.getPlugin().getVariableManager().getRegistry(scope, location);
        if (registry == null) return false;
        try {
            // A location offers no placeholder source, so the key is resolved without any context.
            String keyName = this.key.get();
            Variable var = registry.get(keyName);
            if (var == null) {
                MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Variable {0} not found in registry {1}. VariableEquals condition could not be normally parsed, and it's returning false", keyName, scope.toString());
                return false;
            } else {
                MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "VariableEquals: checking {0} == {1}", value, var.toString());
                // Only the location feeds the context used to resolve the value.
                return var.checkEquality(this.value, PlaceholderContext.builder().location(location).build());
            }
        } catch (Exception ex) {
            MythicLogger.errorCondition(this, "Failed to process VariableEquals condition", ex);
        }
        return false;
    }

    @Override
    public boolean check(SkillMetadata meta) {
        // With no target, the caster's entity stands in for it both when choosing the registry and
        // when building the context below.
        VariableRegistry registry = this.getPlugin().getVariableManager().getRegistry(scope, meta, meta.getCaster().getEntity());
        if (registry == null) return false;
        try {
            String keyName = this.key.get(meta);
            Variable var = registry.get(keyName);
            if (var == null) {
                MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Variable {0} not found in registry {1}. VariableEquals condition could not be normally parsed, and it's returning false", keyName, scope.toString());
                return false;
            } else {
                MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "VariableEquals: checking {0} == {1}", value, var.toString());
                return var.checkEquality(this.value, PlaceholderContext.of(meta, meta.getCaster().getEntity(), null, null, null));
            }
        } catch (Exception ex) {
            MythicLogger.errorCondition(this, "Failed to process VariableEquals condition", ex);
        }
        return false;
    }
}
