/*
 * Compares two placeholder values with a configurable operator for entity, location or
 * skill-metadata targets. Each check resolves both values and the operator text, then compareLogic
 * chooses how to parse them. An explicit type forces integer, float or double parsing, and any
 * other type compares strings; with no type it tries integer, then double, then string.
 * compareValues turns the sign of Comparable.compareTo into the operator's boolean. Operator names
 * are looked up case-insensitively in a shared alias map that the enum fills as its constants are
 * built.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.api.skills.conditions.ISkillMetaComparisonCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.variables.VariableType;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import java.util.HashMap;
import java.util.Map;

@MythicCondition(
        author = "Lxlp",
        name = "CompareValues",
        aliases = "comparevalue",
        version = "5.9.1",
        description = "Compares two values based on a specified operation")
public class CompareValuesCondition
        extends SkillCondition implements IEntityCondition, ILocationCondition, ISkillMetaComparisonCondition {

    private PlaceholderString value1;
    private PlaceholderString value2;
    /**
     * A PlaceholderString, so the operator itself can be a placeholder that is resolved on each
     * check.
     */
    private final PlaceholderString operator;
    /**
     * Null when no type is given or the name is not a VariableType, and null selects the fallback
     * parse chain.
     */
    private VariableType type;
    /**
     * Filled by the Operator constructor; its keys are upper-case names and symbols.
     */
    private static final Map<String, Operator> OPERATOR_MAP = new HashMap<>();

    private enum Operator {
        EQUALS("==", "EQUALS", "EQUAL", "EQ", "EQL"),
        NOT_EQUALS("!=", "NOT_EQUALS", "NOTEQUALS", "NOTEQUAL", "NE", "NEQ", "NEQL"),
        GREATER_THAN(">", "GT", "GREATERTHAN", "GTR", "GREATER_THAN"),
        LESS_THAN("<", "LT", "LESSTHAN", "LTR", "LESS_THAN"),
        GREATER_THAN_OR_EQUALS(">=", "GTE", "GREATERTHANOREQUALS", "GTEO", "GREATER_THAN_OR_EQUALS"),
        LESS_THAN_OR_EQUALS("<=", "LTE", "LESSTHANOREQUALS", "LTEO", "LESS_THAN_OR_EQUALS");

        /**
         * Registers every alias of this constant; the aliases are upper case so they match
         * getOperator's upper-cased input.
         */
        Operator(String... aliases) {
            for (String alias : aliases) {
                OPERATOR_MAP.put(alias, this);
            }
        }

        /**
         * Unknown text falls back to EQUALS; for example "gte" becomes "GTE" and maps to
         * GREATER_THAN_OR_EQUALS, while "foo" compares for equality.
         */
        public static Operator getOperator(String op) {
            return OPERATOR_MAP.getOrDefault(op.toUpperCase(), EQUALS);
        }
    }

    public CompareValuesCondition(String line, MythicLineConfig mlc) {
        super(line);
        this.operator = PlaceholderString.of(mlc.getString(new String[]{"operator", "op"}, "EQUALS"));

        String strType = mlc.getString(new String[]{"type", "t"}, null);
        if (strType != null) {
            try {
                // Any name that VariableType.valueOf rejects becomes null, the same as leaving the
                // type out.
                this.type = VariableType.valueOf(strType.toUpperCase());
            } catch (Exception ex) {
                this.type = null;
            }
        } else {
            this.type = null;
        }

        // If either value fails here, the constructor logs and returns early; a failure on value1
        // also leaves value2 unset.
        try {
            this.value1 = PlaceholderString.of(mlc.getString(new String[]{"value1", "val1", "v1"}, null));
        } catch (Exception ex) {
            MythicLogger.errorConditionConfig(this, mlc, "Value1 attribute must be set.");
            return;
        }

        try {
            this.value2 = PlaceholderString.of(mlc.getString(new String[]{"value2", "val2", "v2"}, null));
        } catch (Exception ex) {
            MythicLogger.errorConditionConfig(this, mlc, "Value2 attribute must be set.");
            return;
        }
    }

    private boolean compareLogic(String value1, String value2, String operator) {
        // A null resolved value makes the condition false before any parsing.
        if (value1 == null || value2 == null) {
            return false;
        }

        Operator op = Operator.getOperator(operator);
        if (this.type != null) {
            // With a type set, a value that does not parse as that type makes the result false and
            // never reaches string comparison; for example type INTEGER with "1.5" returns false.
            try {
                switch (this.type) {
                    case INTEGER -> {
                        return compareValues(Integer.valueOf(value1), Integer.valueOf(value2), op);
                    }
                    case FLOAT -> {
                        return compareValues(Float.valueOf(value1), Float.valueOf(value2), op);
                    }
                    case DOUBLE -> {
                        return compareValues(Double.valueOf(value1), Double.valueOf(value2), op);
                    }
                    default -> {
                        return compareValues(value1, value2, op);
                    }
                }
            } catch (Exception ex) {
                return false;
            }
        }

        // Without an explicit type, try integer, then double, then plain string comparison
        try {
            return compareValues(Integer.valueOf(value1), Integer.valueOf(value2), op);
        } catch (Exception ignored) {
            try {
                // For example "2" and "10.0" fail as integers, then compare as doubles with 2.0 <
                // 10.0.
                return compareValues(Double.valueOf(value1), Double.valueOf(value2), op);
            } catch (Exception ignored2) {
                // String comparison is lexicographic and case-sensitive, so "b" > "a" is true but
                // "B" > "a" is false.
                return compareValues(value1, value2, op);
            }
        }
    }

    /**
     * Only the sign of compareTo matters; for example 3 against 5 gives a negative result, so
     * LESS_THAN, LESS_THAN_OR_EQUALS and NOT_EQUALS hold.
     */
    private <T extends Comparable<T>> boolean compareValues(T compare1, T compare2, Operator op) {
        int comparison = compare1.compareTo(compare2);
        int i = comparison;
        return switch (op) {
            case EQUALS -> i == 0;
            case NOT_EQUALS -> i != 0;
            case GREATER_THAN -> i > 0;
            case LESS_THAN -> i < 0;
            case GREATER_THAN_OR_EQUALS -> i >= 0;
            case LESS_THAN_OR_EQUALS -> i <= 0;
        };
    }

    @Override
    public boolean check(AbstractEntity target) {
        String value1 = this.value1.get(target);
        String value2 = this.value2.get(target);
        String operator = this.operator.get(target);
        return compareLogic(value1, value2, operator);
    }

    @Override
    public boolean check(AbstractLocation target) {
        // Location checks resolve the placeholders with no entity or metadata context.
        String value1 = this.value1.get();
        String value2 = this.value2.get();
        String operator = this.operator.get();
        return compareLogic(value1, value2, operator);
    }

    @Override
    public boolean check(SkillMetadata meta, AbstractEntity target) {
        String value1 = this.value1.get(meta, target);
        String value2 = this.value2.get(meta, target);
        String operator = this.operator.get(meta, target);
        return compareLogic(value1, value2, operator);
    }
}
