/*
 * Parses strings such as ">=5", "<2", "1to3", "1-3" or "4" into an Operation with long bounds.
 * Long.MIN_VALUE or MAX_VALUE stands in for the open side. The bounds are put in order and
 * optionally squared, and equals then checks a Number against the resulting condition.
 */
package io.lumine.mythic.bukkit.utils.numbers;

public class RangedLong {

    public enum Operation {
        EQUALS, GREATER_THAN, GREATER_THAN_OR_EQUAL, LESS_THAN, LESS_THAN_OR_EQUAL, RANGE
    }

    protected final Operation op;
    protected long min;
    protected long max;

    public RangedLong(String value) {
        this(value, false);
    }

    public RangedLong(String value, boolean squared) {
        // Two-character prefixes are checked first so ">=5" does not fall into the ">" branch and
        // fail to parse "=5".
        if (value.startsWith(">=")) {
            long v = Long.parseLong(value.substring(2));
            min = v;
            max = Long.MAX_VALUE;
            op = Operation.GREATER_THAN_OR_EQUAL;
        } else if (value.startsWith("<=")) {
            long v = Long.parseLong(value.substring(2));
            min = Long.MIN_VALUE;
            max = v;
            op = Operation.LESS_THAN_OR_EQUAL;
        } else if (value.startsWith(">")) {
            long v = Long.parseLong(value.substring(1));
            min = v;
            max = Long.MAX_VALUE;
            op = Operation.GREATER_THAN;
        } else if (value.startsWith("<")) {
            long v = Long.parseLong(value.substring(1));
            min = Long.MIN_VALUE;
            max = v;
            op = Operation.LESS_THAN;
        } else if (value.contains("to")) {
            final String[] split = value.split("to");
            min = Long.parseLong(split[0]);
            max = Long.parseLong(split[1]);
            op = Operation.RANGE;
        } else if (!value.startsWith("-") && value.contains("-")) {
            final String[] split = value.split("-");
            min = Long.parseLong(split[0]);
            max = Long.parseLong(split[1]);
            op = Operation.RANGE;
        } else {
            long v = Long.parseLong(value);
            min = v;
            max = v;
            op = Operation.EQUALS;
        }
        // The bounds are ordered before squaring, so "9to2" keeps 2 and 9, or 4 and 81 when
        // squared.
        if (min > max) {
            long tmp = min;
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

    public long getMin() {
        return min;
    }

    public long getMax() {
        return max;
    }

    @Override
    public boolean equals(Object o) {
        // A non-Number argument, null included, simply gives false.
        if (!(o instanceof Number)) return false;

        // longValue truncates fractions, so 5.8 is compared as 5 and ">5" rejects it.
        final long d = ((Number) o).longValue();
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
        return "RangedLong{" +
                "min=" + min +
                ", max=" + max +
                ", op=" + op +
                '}';
    }
}
