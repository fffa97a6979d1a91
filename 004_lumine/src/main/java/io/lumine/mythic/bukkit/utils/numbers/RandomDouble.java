/*
 * Holds a number that is either fixed or drawn from a min/max pair, built from doubles or from
 * strings such as "5", "1to3" or "2-7". The string constructor picks the form and falls back to a
 * fixed 1 when parsing fails. The static matches and matchesRange checks test strings against
 * regexes and store each answer in shared synchronized maps, so a repeated string skips the regex.
 */
package io.lumine.mythic.bukkit.utils.numbers;

import it.unimi.dsi.fastutil.objects.Object2BooleanMap;
import it.unimi.dsi.fastutil.objects.Object2BooleanMaps;
import it.unimi.dsi.fastutil.objects.Object2BooleanOpenHashMap;

import java.util.function.BiFunction;
import java.util.regex.Pattern;

public class RandomDouble {

    /**
     * Accepts one signed decimal, or two joined by "to" or "-": "-1.5to3" and "2--4" both match.
     */
    private static Pattern PATTERN = Pattern.compile("^(-?(?:\\d*\\.)?\\d+)((?:to|-)(-?(?:\\d*\\.)?\\d+))?$");
    /**
     * Needs a separator and allows a sign only on the first number: "1to2" matches, while "1" and
     * "1to-2" do not.
     */
    private static Pattern PATTERN_RANGE = Pattern.compile("^-?\\d*(?:\\.\\d+)?(to|-)\\d+(?:\\.\\d+)?$");

    /**
     * Entries are never removed, so every distinct string checked stays in these maps.
     */
    private static Object2BooleanMap<String> matchesCache = Object2BooleanMaps.synchronize(new Object2BooleanOpenHashMap<>());
    private static Object2BooleanMap<String> matchesRangeCache = Object2BooleanMaps.synchronize(new Object2BooleanOpenHashMap<>());

    private boolean isStatic;
    private double min;
    private double max;

    public RandomDouble(double value) {
        min = value;
        max = value;
        isStatic = true;
    }

    public RandomDouble(double min, double max) {
        this.min = min;
        this.max = max;
        this.isStatic = false;
    }

    public RandomDouble(String value) {
        try {
            if (value.contains("to")) {
                // Double.valueOf ignores surrounding spaces, so "1 to 3" parses the same as
                // "1to3".
                final String[] split = value.split("to");
                min = Double.valueOf(split[0]);
                max = Double.valueOf(split[1]);
                isStatic = false;
            } else if (value.lastIndexOf('-') > 0) {
                // A leading "-" is the sign of the min, so "-5-2" gives -5 and 2, and "2--5" a max of -5.
                final int sep = value.indexOf('-', 1);
                final int end = value.indexOf('-', sep + 2);
                min = Double.valueOf(value.substring(0, sep));
                max = Double.valueOf(end < 0 ? value.substring(sep + 1) : value.substring(sep + 1, end));
                isStatic = false;
            } else {
                min = Double.valueOf(value);
                max = Double.valueOf(value);
                isStatic = true;
            }

        } catch (Exception ex) {
            // Any failure, including a null string, which throws at contains, leaves a fixed value
            // of 1.
            min = 1;
            max = 1;
            isStatic = true;
            ex.printStackTrace();
        }
    }

    public double get() {
        // Math.random is in [0, 1), so with min 2 and max 6 a draw of 0.25 gives 3.
        return isStatic ? min : min + (Math.random() * (max - min));
    }

    /**
     * Raises a uniform draw to 1/bias before scaling: with bias 2, a draw of 0.25 becomes 0.5. A
     * bias above 1 pushes results toward max, a bias between 0 and 1 pushes them toward min, and a
     * bias of 0 returns min.
     */
    public double get(double bias) {
        return get((min, max) -> {
            if (bias == 0) return min;

            double range = Numbers.randomDouble();
            range = Math.pow(range, 1.0 / bias);

            return min + (range * (max - min));
        });
    }

    /**
     * The function receives min and max and alone decides the distribution; isStatic is not
     * consulted.
     */
    public double get(BiFunction<Double, Double, Double> randomFunc) {
        return randomFunc.apply(min, max);
    }

    @Override
    public String toString() {
        return "RandomDouble{" + min + " to " + max + "}";
    }

    public static boolean matches(String value) {
        if (matchesCache.containsKey(value))
            return matchesCache.getBoolean(value);

        final boolean matches = PATTERN.matcher(value).matches();
        matchesCache.put(value, matches);

        return matches;
    }

    public static boolean matchesRange(String value) {
        if (matchesRangeCache.containsKey(value))
            return matchesRangeCache.getBoolean(value);

        final boolean matches = PATTERN_RANGE.matcher(value).matches();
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
