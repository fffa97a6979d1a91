/*
 * Parses strings such as ">=5", "<2", "1to3", "1-3" or "4" into an Operation with int bounds,
 * using Integer.MIN_VALUE or MAX_VALUE for the open side. The bounds are ordered and optionally
 * squared, and equals tests a Number against the resulting condition.
 */
package io.lumine.mythic.bukkit.utils.numbers;

public class RangedInt {

    public enum Operation {
        EQUALS, GREATER_THAN, GREATER_THAN_OR_EQUAL, LESS_THAN, LESS_THAN_OR_EQUAL, RANGE
    }

    protected final Operation op;
    protected int min;
    protected int max;

    public RangedInt(String value) {
        this(value, false);
    }

    public RangedInt(String value, boolean squared) {
        // ">=" and "<=" come before ">" and "<"; otherwise a "=" would be left in the text handed
        // to parseInt.
        if (value.startsWith(">=")) {
            String s = value.substring(2);
            min = Integer.parseInt(s);
            max = Integer.MAX_VALUE;
            op = Operation.GREATER_THAN_OR_EQUAL;
        } else if (value.startsWith("<=")) {
            String s = value.substring(2);
            min = Integer.MIN_VALUE;
            max = Integer.parseInt(s);
            op = Operation.LESS_THAN_OR_EQUAL;
        } else if (value.startsWith(">")) {
            String s = value.substring(1);
            min = Integer.parseInt(s);
            max = Integer.MAX_VALUE;
            op = Operation.GREATER_THAN;
        } else if (value.startsWith("<")) {
            String s = value.substring(1);
            min = Integer.MIN_VALUE;
            max = Integer.parseInt(s);
            op = Operation.LESS_THAN;
        } else if (value.contains("to")) {
            final String[] split = value.split("to");
            min = Integer.parseInt(split[0]);
            max = Integer.parseInt(split[1]);
            op = Operation.RANGE;
        } else if (!value.startsWith("-") && value.contains("-")) {
            final String[] split = value.split("-");
            min = Integer.parseInt(split[0]);
            max = Integer.parseInt(split[1]);
            op = Operation.RANGE;
        } else {
            min = Integer.parseInt(value);
            max = min;
            op = Operation.EQUALS;
        }
        // The bounds are ordered before squaring, so "7-3" stores 3 and 7, or 9 and 49 when
        // squared.
        if (min > max) {
            int tmp = min;
            min = max;
            max = tmp;
        }
        if (squared) {
            min *= min;
            max *= max;
        }
    }

    public Operation getOperation() {
        return op;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    @Override
    public boolean equals(Object o) {
        // Unlike the float and long versions, a non-Number here, null included, throws
        // IllegalArgumentException instead of returning false.
        if (!(o instanceof Number)) {
            throw new IllegalArgumentException("Can only compare to a Number");
        }

        // intValue truncates, so 2.9 is compared as 2: "<3" accepts it, and "2" matches it as
        // EQUALS.
        final int d = ((Number) o).intValue();
        switch (op) {
            case EQUALS:
                return d == min;
            case GREATER_THAN:
                return d > min;
            case GREATER_THAN_OR_EQUAL:
                return d >= min;
            case LESS_THAN:
                return d < max;
            case LESS_THAN_OR_EQUAL:
                return d <= max;
            case RANGE:
                return d >= min && d <= max;
            default:
                return false;
        }
    }

    @Override
    public String toString() {
        return "RangedInt{" +
                "min=" + min +
                ", max=" + max +
                ", op=" + op +
                '}';
    }
}
