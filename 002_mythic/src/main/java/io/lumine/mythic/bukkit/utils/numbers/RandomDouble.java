/*
 * Holds a number that is either fixed or drawn from a min–max range, built from plain values or
 * from text such as "5", "2to5" or "2-5". get() draws uniformly, get(bias) skews the draw with a
 * power curve, and get(BiFunction) hands min and max to code supplied by the caller. The static
 * matches and matchesRange methods test strings against patterns and store each answer in
 * synchronized maps shared by all callers.
 */
package io.lumine.mythic.bukkit.utils.numbers;

import it.unimi.dsi.fastutil.objects.Object2BooleanMap;
import it.unimi.dsi.fastutil.objects.Object2BooleanMaps;
import it.unimi.dsi.fastutil.objects.Object2BooleanOpenHashMap;

import java.util.function.BiFunction;
import java.util.regex.Pattern;

public class RandomDouble {

    /**
     * PATTERN accepts single numbers and ranges with either end negative, such as ".5" or
     * "-3to-1". PATTERN_RANGE needs a separator and a leading digit, and allows a sign only on the
     * first number, so "1-2" matches but "1to-2" does not.
     */
    private static Pattern PATTERN = Pattern.compile("^(-?(?:\\d*\\.)?\\d+)((?:to|-)(-?(?:\\d*\\.)?\\d+))?$");
    private static Pattern PATTERN_RANGE = Pattern.compile("^-?\\d+(?:\\.\\d+)?(to|-)\\d+(?:\\.\\d+)?$");
    /**
     * Each cache is keyed by the exact string tested and holds that string's match result.
     */
    private static Object2BooleanMap<String> matchesCache = Object2BooleanMaps.synchronize(new Object2BooleanOpenHashMap<>());
    private static Object2BooleanMap<String> matchesRangeCache = Object2BooleanMaps.synchronize(new Object2BooleanOpenHashMap<>());

    private boolean isStatic;
    private double min;
    private double max;

    public RandomDouble(double value) {
        this.min = value;
        this.max = value;
        this.isStatic = true;
    }

    public RandomDouble(double minimum, double maximum) {
        this.min = minimum;
        this.max = maximum;
        this.isStatic = false;
    }

    public RandomDouble(String value) {
        try {
            // "to" is checked first, so "-5to-2" gives -5 and -2. With "-" as the separator, a
            // leading "-" is the sign of the min, so "-5-2" gives -5 and 2.
            if (value.contains("to")) {
                String[] split = value.split("to");
                this.min = Double.valueOf(split[0]);
                this.max = Double.valueOf(split[1]);
                this.isStatic = false;
            }
            else if (value.lastIndexOf('-') <= 0) {
                this.min = Double.valueOf(value);
                this.max = Double.valueOf(value);
                this.isStatic = true;
            }
            else {
                // "2-5" gives min 2, max 5; "2--5" gives a max of -5; any text after a further "-" is ignored.
                int sep = value.indexOf('-', 1);
                // Starting the search at sep + 2 skips a "-" directly after the separator, which
                // is the sign of the max.
                int end = value.indexOf('-', sep + 2);
                this.min = Double.valueOf(value.substring(0, sep));
                this.max = Double.valueOf(end < 0 ? value.substring(sep + 1) : value.substring(sep + 1, end));
                this.isStatic = false;
            }
        } catch (Exception ex) {
            // Any failure, such as "5to" leaving no second part or text that is not a number,
            // falls back to a fixed value of 1 and prints the stack trace instead of throwing.
            this.min = 1.D;
            this.max = 1.D;
            this.isStatic = true;
            ex.printStackTrace();
        }
    }

    public double get() {
        // Math.random is below 1, so a range draw falls from min up to but not including max.
        return isStatic ? this.min : this.min + Math.random() * (this.max-this.min);
    }

    public double get(double bias) {
        return get((min, max) -> {
            if(bias == 0D) {
                return min;
            }
            double range = Numbers.randomDouble();
            // For draws between 0 and 1, a bias above 1 raises the draw and pushes results toward
            // max, while a bias below 1 pulls them toward min. For example, a draw of 0.25 with
            // bias 2 becomes 0.5, the midpoint of the range.
            range = Math.pow(range, 1D / bias);
            return min + range * (max - min);
        });
    }

    public double get(BiFunction<Double, Double, Double> randomFunc) {
        return randomFunc.apply(min, max);
    }

    @Override
    public String toString() {
        return "RandomDouble{" + min + " to " + max + "}";
    }

    public static boolean matches(String value) {
        if (matchesCache.containsKey(value)) {
            return matchesCache.getBoolean(value);
        }
        boolean matches = PATTERN.matcher(value).matches();
        matchesCache.put(value, matches);
        return matches;
    }

    public static boolean matchesRange(String value) {
        if (matchesRangeCache.containsKey(value)) {
            return matchesRangeCache.getBoolean(value);
        }
        boolean matches = PATTERN_RANGE.matcher(value).matches();
        matchesRangeCache.put(value, matches);
        return matches;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }
}
