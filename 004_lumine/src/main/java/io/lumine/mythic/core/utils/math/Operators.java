/*
 * Adds comparison, equality and logic operators to exp4j. Each returns 1 for true and 0 for false,
 * so results can feed further arithmetic. Every precedence sits below addition, so arithmetic
 * binds first: "a + 1 > b" means "(a + 1) > b". Among these operators the order is relational,
 * then equality, then &&, then ||, each of them left-associative.
 */
package io.lumine.mythic.core.utils.math;

import net.objecthunter.exp4j.operator.Operator;

/**
 * Comparison and logic operators for exp4j expressions; true is 1 and false is 0, so
 * "hp > 10 && hp <= 20" evaluates to 1 or 0.
 */
public class Operators {

    /**
     * Converts a Java boolean to the 1 or 0 that exp4j expressions carry.
     */
    private static double bool(boolean b) {
        return b ? 1 : 0;
    }

    /**
     * The constructor arguments are the symbol, the operand count, left associativity and the
     * precedence; one below addition places comparisons under arithmetic.
     */
    public static final Operator gt = new Operator(">", 2, true, Operator.PRECEDENCE_ADDITION - 1) {
        @Override public double apply(double... args) {
            return bool(args[0] > args[1]);
        }
    };
    public static final Operator gte = new Operator(">=", 2, true, Operator.PRECEDENCE_ADDITION - 1) {
        @Override public double apply(double... args) {
            return bool(args[0] >= args[1]);
        }
    };
    public static final Operator lt = new Operator("<", 2, true, Operator.PRECEDENCE_ADDITION - 1) {
        @Override public double apply(double... args) {
            return bool(args[0] < args[1]);
        }
    };
    public static final Operator lte = new Operator("<=", 2, true, Operator.PRECEDENCE_ADDITION - 1) {
        @Override public double apply(double... args) {
            return bool(args[0] <= args[1]);
        }
    };
    /**
     * Ranked below the relational operators, so "1 < 2 == 1" evaluates as "(1 < 2) == 1", which
     * gives 1. The comparison is exact on doubles, so "0.1 + 0.2 == 0.3" gives 0.
     */
    public static final Operator eq = new Operator("==", 2, true, Operator.PRECEDENCE_ADDITION - 2) {
        @Override public double apply(double... args) {
            return bool(args[0] == args[1]);
        }
    };
    public static final Operator neq = new Operator("!=", 2, true, Operator.PRECEDENCE_ADDITION - 2) {
        @Override public double apply(double... args) {
            return bool(args[0] != args[1]);
        }
    };
    /**
     * Any nonzero operand counts as true. exp4j hands apply both values already computed, so
     * neither side is skipped, for example "2 && 3" gives 1.
     */
    public static final Operator and = new Operator("&&", 2, true, Operator.PRECEDENCE_ADDITION - 3) {
        @Override public double apply(double... args) {
            return bool(args[0] != 0 && args[1] != 0);
        }
    };
    /**
     * Ranked lowest, so "a && b || c" groups as "(a && b) || c".
     */
    public static final Operator or = new Operator("||", 2, true, Operator.PRECEDENCE_ADDITION - 4) {
        @Override public double apply(double... args) {
            return bool(args[0] != 0 || args[1] != 0);
        }
    };
    /**
     * A unary, right-associative operator at unary-minus precedence: "!0" gives 1 and "!5" gives
     * 0.
     */
    public static final Operator not = new Operator("!", 1, false, Operator.PRECEDENCE_UNARY_MINUS) {
        @Override public double apply(double... args) {
            return bool(args[0] == 0);
        }
    };

    /**
     * MathExpressions.instantiate registers this array with every expression it builds, so an
     * operator missing from this list is not recognised in expressions.
     */
    public static final Operator[] operators = {
            gt, gte, lt, lte, eq, neq, and, or, not
    };
}
