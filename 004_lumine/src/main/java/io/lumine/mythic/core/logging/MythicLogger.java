/*
 * Routes every message to one java.util.logging logger, looking up the plugin instance and its
 * configuration on each call so it also works before the plugin is ready. Debug output is gated by
 * the configured debug level, config and execution errors by the error-logging switch, and minor
 * stack traces by a debug level above zero. The error config methods all funnel into errorConfig,
 * each passing whichever of name, file and source line its kind of input can give.
 */
package io.lumine.mythic.core.logging;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.utils.logging.ConsoleColor;
import io.lumine.mythic.core.drops.Drop;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.SkillTargeter;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static logging front for the plugin. Messages go through the plugin's logger (or a named fallback
 * logger before the plugin exists); {0}-style parameters are filled in by the logger. Debug messages
 * are printed only when the configured debug level is at least the level of the message.
 */
public class MythicLogger {

    /**
     * Used whenever MythicBukkit.inst() returns null.
     */
    private static final Logger FALLBACK = Logger.getLogger("MythicMobs");

    /**
     * Several kinds share a number, so enabling one enables its peers. A configured level of 2
     * prints INFO, CLOCK and EVENT, but not TRIGGER or SKILL.
     */
    public enum DebugLevel {
        INFO(1),
        CLOCK(2),
        EVENT(2),
        TRIGGER(3),
        SKILL(3),
        SKILL_INFO(4),
        SKILL_CHECK(4),
        MECHANIC(4),
        CONDITION(4);

        private final int level;

        DebugLevel(int level) {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }
    }

    public static Logger getLogger() {
        final MythicBukkit plugin = MythicBukkit.inst();
        return plugin == null ? FALLBACK : plugin.getLogger();
    }

    /**
     * Zero when the plugin or its configuration is not there yet, which turns every debug check
     * off.
     */
    private static int getDebugLevel() {
        final MythicBukkit plugin = MythicBukkit.inst();
        if (plugin == null || plugin.getConfiguration() == null) {
            return 0;
        }
        return plugin.getConfiguration().getDebugLevel();
    }

    /**
     * Defaults to on when no configuration exists or the option is null, so early errors still
     * print.
     */
    private static boolean isErrorLogging() {
        final MythicBukkit plugin = MythicBukkit.inst();
        if (plugin == null || plugin.getConfiguration() == null) {
            return true;
        }
        final Boolean value = plugin.getConfiguration().getDoErrorLogging();
        return value == null || value;
    }

    public static void log(String message, Object... params) {
        log(Level.INFO, message, params);
    }

    /**
     * With no params the message is logged without parameters, so literal braces print as written.
     * With params, the logger's formatting fills {0}, {1} and so on.
     */
    public static void log(Level level, String message, Object... params) {
        if (params == null || params.length == 0) {
            getLogger().log(level, message);
        } else {
            getLogger().log(level, message, params);
        }
    }

    /**
     * Shown at any debug level from 1 up, the same threshold as DebugLevel.INFO.
     */
    public static void logReloadDetail(String message) {
        if (getDebugLevel() > 0) {
            log(message);
        }
    }

    public static boolean isDebugEnabled(DebugLevel level) {
        return getDebugLevel() >= level.getLevel();
    }

    /**
     * The level check runs before the string is built. The prefix names the level, e.g.
     * [DEBUG:SKILL], and params are passed on for formatting.
     */
    public static void debug(DebugLevel level, String message, Object... params) {
        if (isDebugEnabled(level)) {
            log(Level.INFO, ConsoleColor.PURPLE + "[DEBUG:" + level.name() + "] " + ConsoleColor.RESET + message, params);
        }
    }

    public static void error(String message, Object... params) {
        log(Level.WARNING, message, params);
    }

    /**
     * Not gated by the error-logging switch, unlike the config and execution errors below.
     */
    public static void error(String message, Throwable throwable) {
        getLogger().log(Level.WARNING, message, throwable);
    }

    /**
     * Errors that do not stop the running action; the trace is printed only while debugging.
     */
    public static void handleMinorError(Throwable throwable) {
        // Gated on the debug level, not on the error-logging switch.
        if (getDebugLevel() > 0) {
            getLogger().log(Level.WARNING, "A minor error occurred: " + throwable, throwable);
        }
    }

    /**
     * Prints nothing when error logging is off. For example, item Sword from items.yml with a bad
     * material prints "Error loading item 'Sword' in file items.yml", then "--| Error Message:
     * Invalid material 'X'". A null name or file drops that part, and the Line row appears only
     * for line-based configs.
     */
    private static void errorConfig(String kind, String name, String file, String line, String message) {
        if (!isErrorLogging()) {
            return;
        }
        error("Error loading " + kind + (name == null ? "" : " '" + name + "'") + (file == null ? "" : " in file " + file));
        if (line != null) {
            error("--| Line: " + line);
        }
        error("--| Error Message: " + message);
    }

    /**
     * Null-tolerant helpers, so a caller can pass a missing config and only lose that detail.
     */
    private static String fileName(MythicConfig config) {
        return config == null || config.getFile() == null ? null : config.getFile().getName();
    }

    private static String key(MythicConfig config) {
        return config == null ? null : config.getKey();
    }

    private static String line(MythicLineConfig config) {
        return config == null ? null : config.getLine();
    }

    public static void errorGenericConfig(String message) {
        errorConfig("configuration", null, null, null, message);
    }

    public static void errorGenericConfig(MythicConfig config, String message) {
        errorConfig("configuration", key(config), fileName(config), null, message);
    }

    public static void errorGenericConfig(MythicLineConfig config, String message) {
        errorConfig("configuration", null, null, line(config), message);
    }

    /**
     * Falls back to the config's key when no mob object is given.
     */
    public static void errorMobConfig(MythicMob mob, MythicConfig config, String message) {
        errorConfig("mob", mob == null ? key(config) : mob.getInternalName(), fileName(config), null, message);
    }

    /**
     * MythicItem calls this from loadItem, while the item is only partly loaded. Only its internal
     * name is read, and the constructor sets that before loading.
     */
    public static void errorItemConfig(MythicItem item, MythicConfig config, String message) {
        errorConfig("item", item == null ? key(config) : item.getInternalName(), fileName(config), null, message);
    }

    public static void errorEntityConfig(BukkitEntityType entity, MythicConfig config, String message) {
        errorConfig("entity type" + (entity == null ? "" : " " + entity.getClass().getSimpleName()), key(config), fileName(config), null, message);
    }

    /**
     * Line-based kinds carry no file, so the message shows the class name and the offending line
     * instead.
     */
    public static void errorDropConfig(Drop drop, MythicLineConfig config, String message) {
        errorConfig("drop", drop == null ? null : drop.getClass().getSimpleName(), null, line(config), message);
    }

    public static void errorMechanicConfig(SkillMechanic mechanic, MythicLineConfig config, String message) {
        errorConfig("mechanic", mechanic == null ? null : mechanic.getClass().getSimpleName(), null, line(config), message);
    }

    public static void errorConditionConfig(SkillCondition condition, MythicLineConfig config, String message) {
        errorConfig("condition", condition == null ? null : condition.getClass().getSimpleName(), null, line(config), message);
    }

    public static void errorTargeterConfig(SkillTargeter targeter, MythicLineConfig config, String message) {
        errorConfig("targeter", targeter == null ? null : targeter.getClass().getSimpleName(), null, line(config), message);
    }

    public static void errorMechanic(SkillMechanic mechanic, String message) {
        if (isErrorLogging()) {
            error("Error executing mechanic " + (mechanic == null ? "" : mechanic.getClass().getSimpleName()) + ": " + message);
        }
    }

    /**
     * The message follows the error-logging switch while the trace follows the debug level, so
     * either can print without the other.
     */
    public static void errorMechanic(SkillMechanic mechanic, String message, Throwable throwable) {
        errorMechanic(mechanic, message);
        handleMinorError(throwable);
    }

    public static void errorCondition(SkillCondition condition, String message) {
        if (isErrorLogging()) {
            error("Error checking condition " + (condition == null ? "" : condition.getClass().getSimpleName()) + ": " + message);
        }
    }

    public static void errorCondition(SkillCondition condition, String message, Throwable throwable) {
        errorCondition(condition, message);
        handleMinorError(throwable);
    }

    /**
     * The plugin name is shown in brackets, e.g. plugin "X" gives "[X] message".
     */
    public static void errorCompatibility(String plugin, String message) {
        if (isErrorLogging()) {
            error("[" + plugin + "] " + message);
        }
    }
}
