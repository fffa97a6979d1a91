// Stand-in for the server API (org.bukkit.GameRule): the world rules by name, each with its value type and
// default.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GameRule<T> {

    private static final Map<String, GameRule<?>> BY_NAME = new LinkedHashMap<>();

    public static final GameRule<Boolean> DO_MOB_SPAWNING = new GameRule<>("doMobSpawning", Boolean.class, true);
    public static final GameRule<Boolean> DO_DAYLIGHT_CYCLE = new GameRule<>("doDaylightCycle", Boolean.class, true);
    public static final GameRule<Boolean> DO_WEATHER_CYCLE = new GameRule<>("doWeatherCycle", Boolean.class, true);
    public static final GameRule<Boolean> DO_MOB_LOOT = new GameRule<>("doMobLoot", Boolean.class, true);
    public static final GameRule<Boolean> MOB_GRIEFING = new GameRule<>("mobGriefing", Boolean.class, true);
    public static final GameRule<Boolean> KEEP_INVENTORY = new GameRule<>("keepInventory", Boolean.class, false);
    public static final GameRule<Boolean> NATURAL_REGENERATION = new GameRule<>("naturalRegeneration", Boolean.class, true);
    public static final GameRule<Boolean> SHOW_DEATH_MESSAGES = new GameRule<>("showDeathMessages", Boolean.class, true);
    public static final GameRule<Integer> RANDOM_TICK_SPEED = new GameRule<>("randomTickSpeed", Integer.class, 3);
    public static final GameRule<Integer> MAX_ENTITY_CRAMMING = new GameRule<>("maxEntityCramming", Integer.class, 24);

    private final String name;
    private final Class<T> type;
    private final T defaultValue;

    private GameRule(String name, Class<T> type, T defaultValue) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
        BY_NAME.put(name, this);
    }

    public String getName() {
        return name;
    }

    public Class<T> getType() {
        return type;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    /**
     * Only the ten rules declared here are known, so other rule names the server accepts, such as
     * doFireTick, give null.
     */
    public static GameRule<?> getByName(String rule) {
        return BY_NAME.get(rule);
    }

    public static GameRule<?>[] values() {
        return BY_NAME.values().toArray(new GameRule<?>[0]);
    }

    @Override
    public String toString() {
        return "GameRule{key=" + name + ", type=" + type + "}";
    }
}
