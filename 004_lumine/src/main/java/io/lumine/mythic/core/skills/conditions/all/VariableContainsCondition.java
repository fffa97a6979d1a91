/*
 * Checks whether a variable, looked up in the registry for the configured scope, contains a
 * configured value, either as a substring test or as a comma-separated set test. The four check
 * overloads differ only in how they build the placeholder context and pick the registry before
 * handing off to checkWithContext. There the compare mode is resolved on each call. In ALL mode, a
 * variable that implements ContainingVariable does its own containment test; every other case
 * compares the variable's string form with the value's string through checkContainsPlain.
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
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.VariableCondition;
import io.lumine.mythic.core.skills.variables.VariableRegistry;
import io.lumine.mythic.core.skills.variables.VariableType;
import io.lumine.mythic.core.skills.variables.interfaces.ContainingVariable;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

@MythicCondition(
        author = "DevDelta",
        name = "variableContains",
        aliases = {
                "variableContain",
                "varContains",
                "varContain",
                "varCont"
        },
        version = "5.10",
        description = "Checks if the specified variable contains a given value. This can either be done between strings or sets")
public class VariableContainsCondition extends VariableCondition implements IEntityCondition, ILocationCondition, ISkillMetaCondition, ISkillMetaComparisonCondition {

    // Its resolved text is what is searched for inside the variable, not the other way round.
    @MythicField(name = "value", aliases = { "val", "v" }, description = "The value to match")
    private PolymorphicPlaceholder value;

    // Resolved on every check, so the mode may come from a placeholder; when unset it is ALL.
    private PlaceholderString compareType;

    public VariableContainsCondition(String line, MythicLineConfig mlc) {
        super(line, mlc);
        // Any exception while reading these settings is reported against this condition's config,
        // and construction goes on.
        try {
            this.value = PolymorphicPlaceholder.of(mlc.getString(new String[] { "value", "val", "v" }, null));
            this.value.cache(VariableType.STRING);
            this.compareType = PlaceholderString.of(mlc.getString(new String[] { "compareType", "compare", "comp" }, "ALL"));
        } catch (Exception ex) {
            MythicLogger.errorConditionConfig(this, mlc, "Variable value must be set.");
        }
    }

    private static final Map<String, CompareType> COMPARE_TYPE_MAP = new HashMap<>();

    // Each constant registers its own aliases in COMPARE_TYPE_MAP as the enum is initialized.
    // Lookup upper-cases the text and falls back to ALL, so sw gives STARTS_WITH and an unknown
    // word gives ALL.
    private enum CompareType {
        ALL("ALL"), ANY("ANY"), STARTS_WITH("STARTS_WITH", "SW"), ENDS_WITH("ENDS_WITH", "EW");

        private CompareType(String... aliases) {
            for (String alias : aliases) COMPARE_TYPE_MAP.put(alias, this);
        }

        public static CompareType getOperator(String op) {
            return COMPARE_TYPE_MAP.getOrDefault(op.toUpperCase(), ALL);
        }
    }

    private void handleException(Exception ex) {
        MythicLogger.error("Failed to process VariableContains condition.");
        MythicLogger.handleMinorError(ex);
    }

    // Here value is the variable's stored text and target is the configured needle. A comma in the
    // variable switches to set logic on the split parts, which are not trimmed, so "a, b" yields
    // the element " b".
    private boolean checkContainsPlain(String value, String target, @NotNull CompareType compareType) {
        MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "VariableContains: checking {0} \u2208 {1}", target, value);

        if (value.contains(",")) {
            Set<String> valueSet = new HashSet<>(Arrays.asList(value.split(",")));

            // Example with variable a,b,c: target a,b under ALL passes because both parts are
            // present, and target x,b under ANY passes on b. STARTS_WITH and ENDS_WITH fall to the
            // default containsAll.
            if (target.contains(",")) {
                Set<String> targetSet = new HashSet<>(Arrays.asList(target.split(",")));
                return switch (compareType) {
                    case ALL -> valueSet.containsAll(targetSet);
                    case ANY -> {
                        for (String t : targetSet) {
                            if (valueSet.contains(t)) {
                                yield true; // Found a match, return true
                            }
                        }
                        yield false; // No match found, return false
                    }
                    default -> valueSet.containsAll(targetSet);
                };
            } else {
                // A single target must equal one whole element, so b matches a,b,c but ab does
                // not.
                return valueSet.contains(target);
            }
        } else {
            // Without a comma in the variable, plain string tests apply. For fireball, STARTS_WITH
            // fire and ENDS_WITH ball pass, and ALL or ANY accept any substring such as reb.
            return switch (compareType) {
                case STARTS_WITH -> value.startsWith(target);
                case ENDS_WITH -> value.endsWith(target);
                default -> value.contains(target);
            };
        }
    }

    private boolean checkWithContext(VariableRegistry registry, PlaceholderContext context) {
        CompareType compareType = CompareType.getOperator(this.compareType.get(context));

        // The ContainingVariable shortcut applies only to ALL, and its result is returned even
        // when false; a variable that is not a ContainingVariable continues to the string path.
        if (compareType == CompareType.ALL) {
            Variable var = registry.get(this.key.get(context));
            if (var instanceof ContainingVariable containingVariable) {
                return containingVariable.checkContainsAll(this.value, context);
            }
        }

        String value = this.value.getString(context);

        // Exceptions from reading the variable string or from the comparison are logged, and the
        // condition fails.
        try {
            String variableValue = registry.getString(this.key.get(context));
            return checkContainsPlain(variableValue, value, compareType);
        } catch (Exception ex) {
            handleException(ex);
        }

        return false;
    }

    @Override
    public boolean check(AbstractEntity target) {
        PlaceholderContext context = PlaceholderContext.builder().entity(target).build();
        VariableRegistry registry = this.getPlugin().getVariableManager().getRegistry(this.scope, target);
        return checkWithContext(registry, context);
    }

    @Override
    public boolean check(AbstractLocation target) {
        PlaceholderContext context = PlaceholderContext.builder().location(target).build();
        VariableRegistry registry = this.getPlugin().getVariableManager().getRegistry(this.scope, target);
        return checkWithContext(registry, context);
    }

    @Override
    public boolean check(SkillMetadata meta, AbstractEntity target) {
        PlaceholderContext context = PlaceholderContext.builder().meta(meta).entity(target).build();
        VariableRegistry registry = this.getPlugin().getVariableManager().getRegistry(this.scope, meta, target);
        return checkWithContext(registry, context);
    }

    @Override
    public boolean check(SkillMetadata meta) {
        // Without an explicit target, the caster's entity serves as both the context entity and
        // the registry owner.
        PlaceholderContext context = PlaceholderContext.builder().meta(meta).entity(meta.getCaster().getEntity()).build();
        VariableRegistry registry = this.getPlugin().getVariableManager().getRegistry(this.scope, meta, meta.getCaster().getEntity());
        return checkWithContext(registry, context);
    }
}
