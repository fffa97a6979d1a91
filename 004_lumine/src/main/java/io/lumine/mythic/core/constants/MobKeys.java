/*
 * Defines the persistent data keys stored on mob entities, plus two map data types for writing
 * stat values into a persistent data container. Like the item keys, every key is namespaced to the
 * plugin from MythicBukkit.inst() and built on class load, so the plugin instance must exist
 * first.
 */
package io.lumine.mythic.core.constants;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.pdc.DataType;
import io.lumine.mythic.bukkit.utils.pdc.datatypes.collections.MapDataType;

import java.util.HashMap;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataType;

public class MobKeys {

    /**
     * Maps text keys to doubles, for example a stat name to 12.5.
     */
    public static final MapDataType<HashMap<String, Double>, String, Double> STAT_FIELD_TYPE = DataType.asHashMap(PersistentDataType.STRING, PersistentDataType.DOUBLE);
    /**
     * Nests the same string-to-double map under an outer text key, for example outer key A mapping
     * to an inner map where a stat name maps to 3.0.
     */
    public static final MapDataType<HashMap<String, HashMap<String, Double>>, String, HashMap<String, Double>> STAT_FIELD_ITEMS =
            DataType.asHashMap(PersistentDataType.STRING, DataType.asHashMap(PersistentDataType.STRING, PersistentDataType.DOUBLE));

    /**
     * Shares namespace and key text with ItemKeys.TYPE, so both are equal keys; which one applies
     * depends only on the holder the value is written to.
     */
    public static final NamespacedKey TYPE = new NamespacedKey(MythicBukkit.inst(), "type");
    public static final NamespacedKey LEVEL = new NamespacedKey(MythicBukkit.inst(), "level");
    public static final NamespacedKey FACTION = new NamespacedKey(MythicBukkit.inst(), "faction");
    public static final NamespacedKey SPAWNER = new NamespacedKey(MythicBukkit.inst(), "spawner");
    public static final NamespacedKey STATS = new NamespacedKey(MythicBukkit.inst(), "stats");
    public static final NamespacedKey STAT_RATIOS = new NamespacedKey(MythicBukkit.inst(), "stat_ratios");
    public static final NamespacedKey VARIABLES = new NamespacedKey(MythicBukkit.inst(), "variables");
    public static final NamespacedKey SPAWN_TIME = new NamespacedKey(MythicBukkit.inst(), "spawn_time");
    public static final NamespacedKey SPAWN_LOCATION = new NamespacedKey(MythicBukkit.inst(), "spawn_location");
    public static final NamespacedKey STANCE = new NamespacedKey(MythicBukkit.inst(), "stance");
    public static final NamespacedKey LAST_SIGNAL = new NamespacedKey(MythicBukkit.inst(), "last_signal");
    public static final NamespacedKey OWNER = new NamespacedKey(MythicBukkit.inst(), "owner");
    public static final NamespacedKey PARENT = new NamespacedKey(MythicBukkit.inst(), "parent");
    public static final NamespacedKey CHILDREN = new NamespacedKey(MythicBukkit.inst(), "children");
    public static final NamespacedKey DISPLAY_NAME = new NamespacedKey(MythicBukkit.inst(), "display_name");
    public static final NamespacedKey DESPAWN_MODE = new NamespacedKey(MythicBukkit.inst(), "despawn_mode");
    public static final NamespacedKey HIDDEN_FROM = new NamespacedKey(MythicBukkit.inst(), "hidden_from");
    public static final NamespacedKey PIN_WAND = new NamespacedKey(MythicBukkit.inst(), "pin_wand");
    public static final NamespacedKey PIN_PACK = new NamespacedKey(MythicBukkit.inst(), "pin_pack");
    /**
     * Equal to ItemKeys.FANCY_DROP, which uses the same namespace and key text.
     */
    public static final NamespacedKey FANCY_DROP = new NamespacedKey(MythicBukkit.inst(), "fancydrop");
}
