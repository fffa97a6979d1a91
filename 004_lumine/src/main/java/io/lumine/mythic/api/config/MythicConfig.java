/*
 * Describes a configuration backed by a File, with typed getters for scalars, colors, percentages,
 * lists, item stacks and placeholder wrappers, plus setters, unsetters and load and save hooks.
 * The static of method gets an implementation from the provider registered with MythicProvider, so
 * callers depend on this interface rather than on a concrete class. Sections nest:
 * getNestedConfig, getNestedConfigs and getConfigurationList return further MythicConfig views,
 * and getRootConfiguration exposes the underlying Bukkit ConfigurationSection. Apart from the two
 * static helpers, every member is abstract.
 */
package io.lumine.mythic.api.config;

import io.lumine.mythic.api.MythicProvider;
import io.lumine.mythic.api.skills.placeholders.PlaceholderAngle;
import io.lumine.mythic.api.skills.placeholders.PlaceholderBoolean;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.utils.numbers.AngleUnit;
import io.lumine.mythic.bukkit.utils.serialize.Chroma;
import io.lumine.mythic.bukkit.utils.serialize.Percent;
import io.lumine.mythic.core.skills.placeholders.parsers.PlaceholderColorImpl;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

public interface MythicConfig {

    /**
     * Delegates to createConfig on the current provider's configuration, so it works only once
     * MythicProvider.get() can return a provider; nothing is cached here, and each call asks the
     * provider again.
     */
    static MythicConfig of(File file) {
        return MythicProvider.get().getConfiguration().createConfig(file);
    };

    /**
     * Turns a free-form id into namespace:path form. Null or blank input returns null; otherwise
     * the key is trimmed and lowercased with Locale.ROOT, so the result does not vary with the
     * JVM's default locale. A colon anywhere marks the key as already namespaced, so only keys
     * without a colon get the minecraft prefix: "  Stone " becomes "minecraft:stone", while
     * "MyPack:Gem" becomes "mypack:gem" with its own namespace kept.
     */
    static String normalizeNamespacedKey(String key) {
        if (key == null || key.isBlank()) return null;
        String k = key.trim().toLowerCase(java.util.Locale.ROOT);
        return k.contains(":") ? k : "minecraft:" + k;
    }

    public File getFile();

    public void setKey(String key);
    
    public String getKey();

    public boolean isSet(String path);

    public String determineWhichKeyToUse(String defaultKey, String... alternatives);

    public void set(String path, Object value);

    public void setSave(String path, Object value);

    public void load();
    
    public void save();

    public MythicConfig getNestedConfig(String path);

    public Map<String, MythicConfig> getNestedConfigs(String path);

    public boolean isMapList(String path);

    public boolean isDouble(String path);

    public boolean isLong(String path);

    public boolean isString(String path);

    public String getString(String path);

    public String getString(String[] keys);

    public String getString(String key, String def);

    public String getString(String[] keys, String def, String... alternatives);

    public String getNamespacedString(String key);

    public String getNamespacedString(String[] keys);

    public String getNamespacedString(String key, String def);

    public String getNamespacedString(String[] keys, String def, String... alternatives);

    /**
     * The raw Enum bound means T is checked only as some enum type, unlike the Enum<T> bound that
     * MythicLineConfig.getEnum uses; def serves as the fallback and has the same type as the
     * result.
     */
    public <T extends Enum> T getEnum(String key, Class<T> clazz, T def);

    public Chroma getColor(String key);

    public Chroma getColor(String key, Chroma def);

    public PlaceholderString getPlaceholderString(String key);

    public PlaceholderString getPlaceholderString(String key, String def);

    public PlaceholderString getPlaceholderString(String[] keys);

    public PlaceholderString getPlaceholderString(String[] keys, String def);

    public String getColorString(String key);

    public String getColorString(String key, String def);

    public boolean getBoolean(String key);

    public boolean getBoolean(String key, boolean aDefault);

    public PlaceholderBoolean getPlaceholderBoolean(String key);

    public PlaceholderBoolean getPlaceholderBoolean(String[] strings);

    public PlaceholderBoolean getPlaceholderBoolean(String key, Boolean aDefault);

    public PlaceholderBoolean getPlaceholderBoolean(String[] strings, Boolean def);

    public int getInteger(String key);

    public int getInteger(String key, int def);

    public int getInteger(String[] keys, int def);

    public int getInt(String key);

    public int getInt(String key, int def);

    public PlaceholderAngle getPlaceholderAngle(String key, AngleUnit unit);

    public PlaceholderAngle getPlaceholderAngle(String key, AngleUnit unit, String def);

    public double getDouble(String key);

    public double getDouble(String key, double def);

    public double getDouble(String[] keys, double def);

    public float getFloat(String key);

    public float getFloat(String key, float def);

    public Percent getPercent(String key);

    public Percent getPercent(String key, Percent def);

    public List<String> getStringList(String key);

    public List<String> getStringList(String key, List<String> def);

    public List<String> getColorStringList(String key);

    public List<PlaceholderString> getPlaceholderStringList(String key);

    public List<PlaceholderString> getPlaceholderStringList(String key, List<String> def);

    public List<PlaceholderString> getPlaceholderStringListAlt(String key, List<PlaceholderString> def);

    /**
     * Unlike the other placeholder getters, this one returns a core implementation class rather
     * than an api interface, so callers compile against the core package.
     */
    public PlaceholderColorImpl getPlaceholderColor(String key, String def);

    public List<Map<?, ?>> getMapList(String key);

    public List<MythicConfig> getConfigurationList(String key);

    public List<?> getList(String key);

    public List<Byte> getByteList(String key);

    public ItemStack getItemStack(String key, String d);

    public boolean isConfigurationSection(String line);

    public Set<String> getKeys();

    public Set<String> getKeys(String from);

    public boolean contains(String key);

    public boolean isBoolean(String key);

    public boolean isInt(String key);

    public boolean isList(String key);

    public PlaceholderInt getPlaceholderInt(String key, String def);

    public PlaceholderInt getPlaceholderInt(String[] keys, String def);

    public PlaceholderInt getPlaceholderInt(String[] keys, String def, String... alternatives);

    public PlaceholderDouble getPlaceholderDouble(String key, String def);

    public PlaceholderDouble getPlaceholderDouble(String[] keys, String def, String... alternatives);

    public void merge(MythicConfig template, List<String> ignore);

    /**
     * Gives callers direct Bukkit access to the section alongside the typed accessors declared
     * here.
     */
    public ConfigurationSection getRootConfiguration();

    public void unset(String key);

    public void unsetSave(String key);

    public void deleteNodeAndSave();

    public String getFileName();
}
