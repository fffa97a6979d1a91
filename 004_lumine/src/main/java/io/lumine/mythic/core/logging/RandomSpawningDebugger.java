package io.lumine.mythic.core.logging;

import com.google.common.collect.Maps;

import io.lumine.mythic.core.spawning.random.RandomSpawner;

import java.util.Map;

public class RandomSpawningDebugger {

    private Map<RandomSpawner, Integer> level = Maps.newConcurrentMap();

    public RandomSpawningDebugger() {
    }

    /**
     * Accepts a null spawner, message or variables, since the body never reads any argument.
     */
    public void log(RandomSpawner spawner, String message, Object... variables) {
        // Random spawning debug output is disabled; messages are discarded.
    }
}
