/*
 * Condition that resolves two placeholder strings and an operator for the current entity, location
 * or skill context, then compares the results. compareLogic picks how to compare. With a
 * configured type, the operands are evaluated as math expressions and cast to long, float or
 * double. Without one, a numeric comparison is tried first and plain string comparison is the
 * fallback. The operator name is looked up case-insensitively in a table that the Operator
 * constants fill as they are created.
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
import io.lumine.mythic.core.utils.math.MathExpressions;

import java.util.HashMap;
import java.util.Map;

@MythicCondition(author = "Quill", name = "CompareValues", aliases = {"comparevalue"}, version = "5.9.1", description = "Compares two values based on a specified operation")
public class CompareValuesCondition extends SkillCondition implements IEntityCondition, ILocationCondition, ISkillMetaComparisonCondition {
    private PlaceholderString value1;
    private PlaceholderString value2;
    private final PlaceholderString operator;

    // Null when no type is given or the name matches no VariableType, which selects the automatic
    // numeric-then-text comparison.
    private VariableType type;
    // Separate memo objects for the first and second operand; both are used on every numeric
    // comparison.
    private final MathExpressions.NoVarMemo mathMemo1 = new MathExpressions.NoVarMemo();
    private final MathExpressions.NoVarMemo mathMemo2 = new MathExpressions.NoVarMemo();

    // Alias table filled by the Operator constructors; keys are stored exactly as listed, all
    // upper case or symbols.
    private static final Map<String, Operator> OPERATOR_MAP = new HashMap<>();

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
            // The input is upper-cased before lookup, so "gte" finds GREATER_THAN_OR_EQUALS; an
            // unknown name such as "between" quietly becomes EQUALS.
            return OPERATOR_MAP.getOrDefault(op.toUpperCase(), EQUALS);
        }
    }

    public CompareValuesCondition(String line, MythicLineConfig mlc) {
        super(line);
        this.operator = PlaceholderString.of(mlc.getString(new String[] {"operator", "op"}, "EQUALS"));

        // An unreadable type name is caught and left null instead of failing the load.
        String strType = mlc.getString(new String[] {"type", "t"}, null);
        if (strType != null) {
            try {
                type = VariableType.valueOf(strType.toUpperCase());
            } catch (Exception exc) {
                type = null;
            }
        } else {
            type = null;
        }
        // Missing values are reported through errorConditionConfig; when value1 fails, value2 is
        // not read.
        try {
            this.value1 = PlaceholderString.of(mlc.getString(new String[] {"value1", "val1", "v1"}, null));
        } catch (Exception ex) {
            MythicLogger.errorConditionConfig(this, mlc, "Value1 attribute must be set.");
            return;
        }

        try {
            this.value2 = PlaceholderString.of(mlc.getString(new String[] {"value2", "val2", "v2"}, null));
        } catch (Exception ex) {
            MythicLogger.errorConditionConfig(this, mlc, "Value2 attribute must be set.");
        }
    }

    private double parseMath(MathExpressions.NoVarMemo memo, String eq) {
        return memo.evaluate(eq);
    }

    private boolean compareLogic(String value1, String value2, String operatorString) {
        // A placeholder that resolved to null makes the condition false for every operator.
        if (value1 == null || value2 == null) {
            return false;
        }
        Operator op = Operator.getOperator(operatorString);

        if (type != null) {
            try {
                // INTEGER truncates toward zero after evaluation, so "3.9" and "3" both become 3
                // and EQUALS passes. A type other than the three numeric ones compares the raw
                // strings. Any exception here yields false rather than falling back.
                return switch (type) {
                    case INTEGER ->
                            compareValues((long) parseMath(mathMemo1, value1), (long) parseMath(mathMemo2, value2), op);
                    case FLOAT ->
                            compareValues((float) parseMath(mathMemo1, value1), (float) parseMath(mathMemo2, value2), op);
                    case DOUBLE -> compareValues(parseMath(mathMemo1, value1), parseMath(mathMemo2, value2), op);
                    default -> compareValues(value1, value2, op);
                };
            } catch (Exception ex) {
                return false;
            }
        }
        try {
            // Without a type, both sides are evaluated as numbers. If either evaluation throws,
            // the raw strings are compared with String.compareTo, which is case-sensitive and
            // lexical, so "abc" is less than "abd".
            return compareValues(parseMath(mathMemo1, value1), parseMath(mathMemo2, value2), op);
        } catch (Exception e) {
            return compareValues(value1, value2, op);
        }
    }

    private <T extends Comparable<T>> boolean compareValues(T compare1, T compare2, Operator op) {
        // Only the sign of compareTo is used; each operator maps to a test of that sign.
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
    public boolean check(AbstractEntity e) {
        String value1 = this.value1.get(e);
        String value2 = this.value2.get(e);
        String operator = this.operator.get(e);
        return compareLogic(value1, value2, operator);
    }

    @Override
    public boolean check(AbstractLocation l) {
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
