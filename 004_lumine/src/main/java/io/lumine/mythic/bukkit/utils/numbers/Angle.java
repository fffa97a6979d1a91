/*
 * Holds an angle as one radian value and converts it to degrees or to a slope through the
 * AngleUnit conversion methods. parse and isAngle split a string the same way: trailing letters
 * and degree signs form the unit suffix, and everything before them is the number. An absent
 * suffix falls back to the caller's default unit. equals and hashCode both read the stored
 * radians, so angles built from different units are equal when they produce the same double.
 */
package io.lumine.mythic.bukkit.utils.numbers;

public class Angle {

    // All internal calculations are done in radians
    private final double radians;

    public Angle(double value, AngleUnit unit) {
        // The value is converted once here, so every getter derives from radians; 180 in DEGREES
        // stores Math.PI.
        this.radians = unit.toRadians(value);
    }

    public static Angle fromDegrees(double deg) {
        return new Angle(deg, AngleUnit.DEGREES);
    }

    public static Angle fromRadians(double rad) {
        return new Angle(rad, AngleUnit.RADIANS);
    }

    public double getDegrees() {
        return AngleUnit.DEGREES.fromRadians(radians);
    }

    public double getRadians() {
        return radians;
    }

    public double getSlope() {
        // Slope is the tangent, so 45 degrees gives about 1 and angles near 90 degrees grow
        // without bound.
        return AngleUnit.SLOPE.fromRadians(radians);
    }

    public static Angle parse(String input, AngleUnit defaultUnit) {
        if (input == null || input.isBlank()) {
            throw new IllegalArgumentException("Empty angle string");
        }
        String s = input.trim();

        // 1) мы ищем **последнюю** позицию символа, который не буква и не “°”
        int i = s.length() - 1;
        // Scanning backwards stops at the first digit, dot or space: "45 d" gives a number "45"
        // and suffix "d", while "1e3" ends in a digit and so keeps its exponent in the number.
        while (i >= 0 && (Character.isLetter(s.charAt(i))
                || s.charAt(i) == '°')) {
            i--;
        }
        // If the whole string is letters, i ends at -1 and the number part is empty, which
        // parseDouble rejects.
        String numPart = s.substring(0, i + 1).trim();
        String sufPart = s.substring(i + 1).trim();

        // 2) парсим число
        double value;
        try {
            value = Double.parseDouble(numPart);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid number in angle: " + numPart, e);
        }

        // 3) выбираем AngleUnit
        if (sufPart.isEmpty()) {
            return new Angle(value, defaultUnit);
        }

        // fromSuffix lowercases its input, so "D" and "d" both resolve to DEGREES.
        AngleUnit unit = AngleUnit.fromSuffix(sufPart);
        if (unit == null) {
            throw new IllegalArgumentException("Unknown angle suffix: " + sufPart);
        }
        return new Angle(value, unit);
    }

    /**
     * Repeats parse's split and checks step by step but returns false instead of throwing.
     */
    public static boolean isAngle(String input) {
        if (input == null || input.isBlank()) return false;
        String s = input.trim();

        int i = s.length() - 1;
        while (i >= 0 && (Character.isLetter(s.charAt(i)) || s.charAt(i) == '°')) {
            i--;
        }
        String numPart = s.substring(0, i + 1).trim();
        String sufPart = s.substring(i + 1).trim();

        try {
            Double.parseDouble(numPart);
        } catch (NumberFormatException e) {
            return false;
        }

        if (sufPart.isEmpty()) {
            return true;
        }

        return AngleUnit.fromSuffix(sufPart) != null;
    }

    @Override
    public String toString() {
        return String.format("Angle{degrees=%.2f,radians=%.4f}", getDegrees(), getRadians());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Angle)) return false;
        Angle other = (Angle) obj;
        // Double.compare treats NaN as equal to itself and tells 0.0 from -0.0, which keeps equals
        // consistent with Double.hashCode.
        return Double.compare(this.radians, other.radians) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(radians);
    }
}
