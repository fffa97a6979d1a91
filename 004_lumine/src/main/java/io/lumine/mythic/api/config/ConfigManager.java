/*
 * Acts as a factory: implementations build MythicConfig readers from files or loaded Bukkit
 * configurations, line configs from single lines of text, and typed placeholder objects from raw
 * strings. Callers get these through the interface rather than constructing them directly.
 * createPlaceholderDuration is the only method with a body here; every other method must come from
 * the implementation.
 */
package io.lumine.mythic.api.config;

import io.lumine.mythic.api.skills.placeholders.PlaceholderAngle;
import io.lumine.mythic.api.skills.placeholders.PlaceholderBoolean;
import io.lumine.mythic.api.skills.placeholders.PlaceholderColor;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDuration;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderLong;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.api.skills.placeholders.PlaceholderTime;
import io.lumine.mythic.api.skills.placeholders.PlaceholderVector;
import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.bukkit.utils.numbers.AngleUnit;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import io.lumine.mythic.core.skills.placeholders.parsers.PlaceholderDurationImpl;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Creates configuration readers and placeholders for the rest of the plugin.
 */
public interface ConfigManager {

    /**
     * The folder of the plugin's own config files (config/ in the data folder).
     */
    File getConfigFolder();

    /**
     * The overloads differ only in what they are given: a file, an already loaded
     * FileConfiguration, or both, each with or without a node name.
     */
    MythicConfig createConfig(File file);

    MythicConfig createConfig(FileConfiguration fileConfiguration);

    MythicConfig createConfig(String node, FileConfiguration fileConfiguration);

    MythicConfig createConfig(String node, File file);

    MythicConfig createConfig(String node, File file, FileConfiguration fileConfiguration);

    /**
     * The file form also receives the file the line came from; the other form takes the line
     * alone.
     */
    MythicLineConfig createLineConfig(File file, String line);

    MythicLineConfig createLineConfig(String line);

    /**
     * Only the angle and duration forms take a unit, passed as defaultUnit alongside the string.
     */
    PlaceholderAngle createPlaceholderAngle(String s, AngleUnit defaultUnit);

    PlaceholderBoolean createPlaceholderBoolean(String s);

    PlaceholderColor createPlaceholderColor(String s);

    PlaceholderDouble createPlaceholderDouble(String s);

    PlaceholderFloat createPlaceholderFloat(String s);

    PlaceholderInt createPlaceholderInt(String s);

    PlaceholderLong createPlaceholderLong(String s);

    PlaceholderString createPlaceholderString(String s);

    PolymorphicPlaceholder createPolymorphicPlaceholder(String s);

    PlaceholderTime createPlaceholderTime(String s);

    PlaceholderVector createPlaceholderVector(String s);

    /**
     * Does not touch the manager's state and delegates straight to PlaceholderDurationImpl.of.
     * Implementations therefore need not override it, and an override changes duration parsing
     * only for callers that go through this interface.
     */
    default PlaceholderDuration createPlaceholderDuration(String s, DurationUnit defaultUnit) {
        return PlaceholderDurationImpl.of(s, defaultUnit);
    }
}
