/*
 * Defines ten extra functions for the exp4j expression library as shared static instances and
 * gathers them in one array so they can be handed to an expression builder together. Each
 * anonymous subclass fixes its name and argument count in the constructor, and apply reads the
 * arguments by position from the array it receives. None holds state of its own, so the same
 * instances can serve any number of expressions.
 */
package io.lumine.mythic.core.utils.math;

import io.lumine.mythic.bukkit.utils.numbers.Numbers;

import java.util.concurrent.ThreadLocalRandom;

import net.objecthunter.exp4j.function.Function;

public class Functions {

    public static final Function min = new Function("min", 2) {
        @Override public double apply(double... args) {
            return Math.min(args[0], args[1]);
        }
    };
    public static final Function max = new Function("max", 2) {
        @Override public double apply(double... args) {
            return Math.max(args[0], args[1]);
        }
    };
    public static final Function clamp = new Function("clamp", 3) {
        @Override public double apply(double... args) {
            return Numbers.clamp(args[0], args[1], args[2]);
        }
    };
    public static final Function atan2 = new Function("atan2", 2) {
        @Override public double apply(double... args) {
            return Math.atan2(args[0], args[1]);
        }
    };
    /**
     * Scales a uniform draw in [0, 1) onto the span between the two arguments: with min 2 and max
     * 5, a draw of 0.5 gives 2 + 0.5 * 3 = 3.5.
     */
    public static final Function random = new Function("random", 2) {
        @Override public double apply(double... args) {
            double min = args[0];
            double max = args[1];
            return min + (ThreadLocalRandom.current().nextDouble() * (max - min));
        }
    };
    public static final Function todegree = new Function("todegree", 1) {
        @Override public double apply(double... args) {
            return Math.toDegrees(args[0]);
        }
    };
    public static final Function toradian = new Function("toradian", 1) {
        @Override public double apply(double... args) {
            return Math.toRadians(args[0]);
        }
    };
    public static final Function step = new Function("step", 2) {
        @Override public double apply(double... args) {
            // Reads as step(edge, x), so step(0.5, 0.7) gives 1 and step(0.5, 0.3) gives 0.
            return args[1] >= args[0] ? 1 : 0;
        }
    };
    public static final Function lerp = new Function("lerp", 3) {
        @Override public double apply(double... args) {
            // lerp(a, b, t) weights a by 1 - t and b by t, so lerp(10, 20, 0.25) = 7.5 + 5 = 12.5.
            return (args[0]) * (1 - args[2]) + args[1] * (args[2]);
        }
    };

    public static final Function round = new Function("round", 1) {
        @Override public double apply(double... args) {
            // Math.round returns a long that is widened back to double, and halves round up, so
            // 2.5 gives 3 and -2.5 gives -2.
            return Math.round(args[0]);
        }
    };
    public static final Function[] functions = {
            min,
            max,
            atan2,
            random,
            clamp,
            todegree,
            toradian,
            step,
            lerp,
            round
    };

}
