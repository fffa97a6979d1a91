package io.lumine.mythic.bukkit.utils.numbers;

import java.util.Random;

/**
 * Represents a random angle.
 */
public class RandomAngle {

	/**
	 * One shared generator for all instances.
	 */
	private static final Random RANDOM = new Random();
	private final Angle min;
    private final Angle max;

	/**
	 * When true, get always returns min without drawing a random value.
	 */
	private boolean isStatic;

    public RandomAngle(Angle angle) {
        this.min = angle;
        this.max = angle;
        this.isStatic = true;
    }

    public RandomAngle(Angle min, Angle max) {
        this.min     = min;
        this.max     = max;
        this.isStatic = false;
    }

    /**
     * @param value         "45d", "45d to 90d", "0.5r", etc.
     * @param defaultUnit   the AngleUnit to assume when no suffix is present
     */
    public RandomAngle(String value, AngleUnit defaultUnit) {
        // Throws NullPointerException on null before the try block, so a null value is not turned
        // into zero.
        String v = value.trim();
        Angle a, b;
        try {
            // "to" is checked first so "-10d to 20d" with a leading minus still splits as a range.
            if (v.contains("to")) {
                // формат "<angle> to <angle>"
                String[] parts = v.split("to", 2);
                a = Angle.parse(parts[0], defaultUnit);
                b = Angle.parse(parts[1], defaultUnit);
                this.isStatic = false;
            }
            else if (!v.startsWith("-") && v.contains("-")) {
                // формат "<angle>-<angle>"
                String[] parts = v.split("-", 2);
                a = Angle.parse(parts[0], defaultUnit);
                b = Angle.parse(parts[1], defaultUnit);
                this.isStatic = false;
            }
            else {
                // одиночный угол
                a = Angle.parse(v, defaultUnit);
                b = a;
                this.isStatic = true;
            }
        } catch (Exception e) {
            // при ошибке — статический ноль
            a = Angle.fromDegrees(0);
            b = a;
            this.isStatic = true;
            e.printStackTrace();
        }
        this.min = a;
        this.max = b;
    }

    // удобный конструктор с дефолтом в DEGREES
    public RandomAngle(String value) {
        this(value, AngleUnit.DEGREES);
    }

    /** Возвращает случайный угол между min и max */
    public Angle get() {
        if (isStatic) {
            return min;
        }
        // получаем базовые значения в радианах
        double lo = min.getRadians();
        double hi = max.getRadians();
        // случайный угол
        double randRad = lo + RANDOM.nextDouble() * (hi - lo);
        // возвращаем новый Angle
        return Angle.fromRadians(randRad);
    }

    @Override
    public String toString() {
        return "RandomAngle{" + min + " to " + max + "}";
    }

    /** static ли это угол */
    public boolean isStatic() {
        return isStatic;
    }

    /**
     * Проверяет, что value парсится в **одиночный** Angle.
     */
    public static boolean matches(String value) {
        return Angle.isAngle(value);
    }

    /**
     * Проверяет, что value содержит diapazon "<angle> to <angle>" или "<angle>-<angle>".
     */
    public static boolean matchesRange(String value) {
        if (value == null) return false;
        String v = value.trim();
        if (v.contains("to")) {
            String[] p = v.split("to", 2);
            return Angle.isAngle(p[0]) && Angle.isAngle(p[1]);
        } else if (!v.startsWith("-") && v.contains("-")) {
            String[] p = v.split("-", 2);
            return Angle.isAngle(p[0]) && Angle.isAngle(p[1]);
        }
        return false;
    }

    /** @return минимальный угол */
    public Angle getMin() {
        return min;
    }

    /** @return максимальный угол */
    public Angle getMax() {
        return max;
    }
}
