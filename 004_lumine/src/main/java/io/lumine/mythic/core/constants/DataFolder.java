/*
 * Holds folder names for plugin and pack data; ConfigFileType takes most of them as the dataFolder
 * of its file types, so the spelling and case here decide the folder name it uses.
 */
package io.lumine.mythic.core.constants;

public final class DataFolder {
    public static final String ARCHETYPES = "Archetypes";
    public static final String MODELS = "Models";
    /**
     * Lower case, unlike the type folders, and matching the first part of the config/lang path
     * MythicLang passes to Language.
     */
    public static final String CONFIG = "config";
    public static final String DATA = "data";
    public static final String DROP_TABLES = "DropTables";
    public static final String ENCHANTMENTS = "Enchantments";
    public static final String ITEMS = "Items";
    public static final String DIALOGS = "Dialogs";
    public static final String CAMERA_PATHS = "CameraPaths";
    public static final String MENUS = "Menus";
    public static final String MOBS = "Mobs";
    public static final String RANDOM_SPAWNS = "RandomSpawns";
    public static final String SCHEMATICS = "Schematics";
    public static final String SKILLS = "Skills";
    public static final String SPAWNERS = "Spawners";
    public static final String MONO = "Mono";
    public static final String FILES = "Files";
}
