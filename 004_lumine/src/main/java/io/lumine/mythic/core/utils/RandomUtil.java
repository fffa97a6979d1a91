package io.lumine.mythic.core.utils;

import io.lumine.mythic.api.adapters.AbstractVector;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Random values for effects.
 */
public final class RandomUtil {

    private RandomUtil() {
    }

    /**
     * A vector of length 1 pointing in a random direction, evenly spread over the sphere.
     */
    public static AbstractVector getRandomVector() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        double z = random.nextDouble(-1, 1);
        double angle = random.nextDouble(0, Math.PI * 2);
        double r = Math.sqrt(1 - z * z);
        return new AbstractVector(r * Math.cos(angle), r * Math.sin(angle), z);
    }
}
