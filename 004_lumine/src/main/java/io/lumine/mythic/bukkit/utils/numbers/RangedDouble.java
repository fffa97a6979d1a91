/*
 * Parsing takes the first prefix or separator that matches and stores an operation with a min and
 * a max. A side with no limit gets plus or minus Double.MAX_VALUE. The bounds are then ordered so
 * min is not above max, and both are squared if asked. After that, equals reads only the bound
 * that the operation needs.
 */
package io.lumine.mythic.bukkit.utils.numbers;

/**
 * Double form of the comparison parser: ">=5", "<3", "1to5", "1-5" or "4", tested against numbers
 * via equals. "squared" squares both bounds, for comparing against squared distances.
 */
public class RangedDouble {

    public enum Operation {
        EQUALS, GREATER_THAN, GREATER_THAN_OR_EQUAL, LESS_THAN, LESS_THAN_OR_EQUAL, RANGE
    }

    protected final Operation op;
    protected double min;
    protected double max;

    public RangedDouble(String value) {
        this(value, false);
    }

    public RangedDouble(String value, boolean squared) {
        // The two-character prefixes are tested before the one-character ones. Otherwise ">=5"
        // would match ">" and try to parse "=5".
        if (value.startsWith(">=")) {
            double v = Double.parseDouble(value.substring(2));
            min = v;
            max = Double.MAX_VALUE;
            op = Operation.GREATER_THAN_OR_EQUAL;
        } else if (value.startsWith("<=")) {
            double v = Double.parseDouble(value.substring(2));
            min = -Double.MAX_VALUE;
            max = v;
            op = Operation.LESS_THAN_OR_EQUAL;
        } else if (value.startsWith(">")) {
            double v = Double.parseDouble(value.substring(1));
            min = v;
            max = Double.MAX_VALUE;
            op = Operation.GREATER_THAN;
        } else if (value.startsWith("<")) {
            double v = Double.parseDouble(value.substring(1));
            min = -Double.MAX_VALUE;
            max = v;
            op = Operation.LESS_THAN;
        } else if (value.contains("to")) {
            final String[] split = value.split("to");
            min = Double.parseDouble(split[0]);
            max = Double.parseDouble(split[1]);
            op = Operation.RANGE;
        } else if (!value.startsWith("-") && value.contains("-")) {
            final String[] split = value.split("-");
            min = Double.parseDouble(split[0]);
            max = Double.parseDouble(split[1]);
            op = Operation.RANGE;
        } else {
            double v = Double.parseDouble(value);
            min = v;
            max = v;
            op = Operation.EQUALS;
        }
        // Reversed bounds are swapped, so "5to1" ends as min 1 and max 5; for EQUALS min and max
        // are the same and nothing changes.
        if (min > max) {
            double tmp = min;
            min = max;
            max = tmp;
        }
        // Squaring negative bounds can break ordering: "-3to2" becomes min 9, max 4.
        // -Double.MAX_VALUE squared overflows to infinity.
        if (squared) {
            min *= min;
            max *= max;
        }
    }

    public Operation getOperation() {
        return op;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    @Override
    public boolean equals(Object o) {
        // Any Number is compared by its double value, so Integer 3 and Double 3.0 both match "3".
        if (!(o instanceof Number)) return false;

        final double d = ((Number) o).doubleValue();
        switch (op) {
            case EQUALS:
                // An exact double comparison, so 0.1 + 0.2 does not match "0.3".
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
                // Both ends are included: "1to5" matches 1 and 5.
                return d >= min && d <= max;
            default:
                return false;
        }
    }

    @Override
    public String toString() {
        return "RangedDouble{" +
                "min=" + min +
                ", max=" + max +
                ", op=" + op +
                '}';
    }
}
