/*
 * Compares two placeholder-resolved values with a configured operator, in entity, location or
 * skill-metadata context. Each check resolves both values and the operator text in its context and
 * passes them to compareLogic. compareLogic picks numeric or string comparison, and compareValues
 * then applies the operator to the compareTo result. Numeric values go through exp4j with the
 * plugin's own operators and functions, so either value may be an expression.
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

import net.objecthunter.exp4j.ExpressionBuilder;

@MythicCondition(author = "Renfeld", name = "CompareValues", aliases = { "comparevalue" }, 
 version = "5.9.1", description = "Compares two values based on a specified operation")
public class CompareValuesCondition extends SkillCondition implements IEntityCondition, ILocationCondition, ISkillMetaComparisonCondition {

    private PlaceholderString value1;
    private PlaceholderString value2;
    private final PlaceholderString operator;
    // Forced comparison type from the type option. It is null when the option is absent or not a
    // VariableType name, which leaves compareLogic to choose between numbers and text.
    private VariableType type;

    // Each constant registers all its aliases in OPERATOR_MAP when the enum is first initialized,
    // so lookups need only the map.
    private enum Operator {
        EQUALS("==", "EQUALS", "EQUAL", "EQ", "EQL"),
        NOT_EQUALS("!=", "NOT_EQUALS", "NOTEQUALS", "NOTEQUAL", "NE", "NEQ", "NEQL"),
        GREATER_THAN(">", "GT", "GREATERTHAN", "GTR", "GREATER_THAN"),
        LESS_THAN("<", "LT", "LESSTHAN", "LTR", "LESS_THAN"),
        GREATER_THAN_OR_EQUALS(">=", "GTE", "GREATERTHANOREQUALS", "GTEO", "GREATER_THAN_OR_EQUALS"),
        LESS_THAN_OR_EQUALS("<=", "LTE", "LESSTHANOREQUALS", "LTEO", "LESS_THAN_OR_EQUALS");

        Operator(String... aliases) {
            for (String alias : aliases) {
                OPERATOR_MAP.put(alias, this);
            }
        }

        public static Operator getOperator(String op) {
            // Input is upper-cased first, so "gte" and ">=" both find GREATER_THAN_OR_EQUALS. Any
            // unknown text falls back to EQUALS rather than failing.
            return OPERATOR_MAP.getOrDefault(op.toUpperCase(), EQUALS);
        }
    }

    private static final Map<String, Operator> OPERATOR_MAP = new HashMap<>();

    public CompareValuesCondition(String line, MythicLineConfig mlc) {
        super(line);
        // Wrapped as a placeholder so the operator itself can vary per check.
        this.operator = PlaceholderString.of(mlc.getString(new String[]{"operator", "op"}, "EQUALS"));
        String strType = mlc.getString(new String[]{"type", "t"}, null);
        if (strType != null) {
            try {
                type = VariableType.valueOf(strType.toUpperCase());
            } catch (Exception ex) {
                type = null;
            }
        } else {
            type = null;
        }
        // If building value1 throws, the error is logged and the constructor returns before value2
        // is read.
        try {
            value1 = PlaceholderString.of(mlc.getString(new String[]{"value1", "val1", "v1"}, null));
        }catch(Exception ex) {
            MythicLogger.errorConditionConfig(this, mlc, "Value1 attribute must be set.");
            return;
        }
        try {
            value2 = PlaceholderString.of(mlc.getString(new String[]{"value2", "val2", "v2"}, null));
        }catch(Exception ex) {
            MythicLogger.errorConditionConfig(this, mlc, "Value2 attribute must be set.");
            return;
        }
    }

    // Builds and evaluates a fresh expression on each call, so "2*3+1" gives 7.0. Text that is not
    // a valid expression throws.
    private double parseMath(String eq) {
        return new ExpressionBuilder(eq)
                .operator(io.lumine.mythic.core.utils.math.Operators.operators)
                .functions(io.lumine.mythic.core.utils.math.Functions.functions)
                .build()
                .evaluate();
    }

    private boolean compareLogic(String value1, String value2, String operatorString) {
        if(value1 != null && value2 != null) {
            Operator op = Operator.getOperator(operatorString);
            // With a forced type, any parse or comparison failure makes the check false. INTEGER
            // truncates after evaluation, so "7.9" and "7" compare as equal longs. Types other
            // than the three numeric ones compare the raw strings.
            if(type != null) {
                try {
                    return switch (type) {
                        case INTEGER -> compareValues((long) parseMath(value1), (long) parseMath(value2), op);
                        case FLOAT -> compareValues((float) parseMath(value1), (float) parseMath(value2), op);
                        case DOUBLE -> compareValues(parseMath(value1), parseMath(value2), op);
                        default -> compareValues(value1, value2, op);
                    };
                } catch(Exception ex) {
                    return false;
                }
            }
            // Untyped values are tried as numbers first, so "10" > "9" holds numerically. If
            // either side fails to evaluate, both are compared as strings, where "abc" < "abd".
            try {
                return compareValues(parseMath(value1), parseMath(value2), op);
            }catch (Exception e) {
                return compareValues(value1, value2, op);
            }
        }
        return false;
    }

    // Works for Long, Float, Double and String alike, since each is Comparable to itself. Only the
    // sign of compareTo matters.
    private <T extends Comparable<T>> boolean compareValues(T compare1, T compare2, Operator op) {
        int comparison = compare1.compareTo(compare2);
        return switch (op) {
            case EQUALS -> comparison == 0;
            case NOT_EQUALS -> comparison != 0;
            case GREATER_THAN -> comparison > 0;
            case LESS_THAN -> comparison < 0;
            case GREATER_THAN_OR_EQUALS -> comparison >= 0;
            case LESS_THAN_OR_EQUALS -> comparison <= 0;
        };
    }

    @Override
    public boolean check(AbstractEntity entity) {
        String value1 = this.value1.get(entity);
        String value2 = this.value2.get(entity);
        String operator = this.operator.get(entity);
        return compareLogic(value1, value2, operator);
    }

    @Override
    public boolean check(AbstractLocation location) {
        // The location itself is not used, and placeholders resolve without a caster or target.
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
