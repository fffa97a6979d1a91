/*
 * Wraps a Bukkit configuration section together with an optional source file and a node key, and
 * turns every relative path into an absolute one through path() before touching the data. Reads
 * fetch the raw object with fc.get and coerce it themselves: numbers and text are converted,
 * sections count as absent, and anything unusable falls back to the given default. The
 * placeholder, color and namespaced getters build on getString. Nested configs share the same
 * underlying section and file with a longer key, so edits made through any of them land in one
 * tree, and save() writes that whole tree to the file.
 */
package io.lumine.mythic.core.config;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.skills.placeholders.PlaceholderAngle;
import io.lumine.mythic.api.skills.placeholders.PlaceholderBoolean;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.utils.chat.ColorString;
import io.lumine.mythic.bukkit.utils.numbers.AngleUnit;
import io.lumine.mythic.bukkit.utils.serialize.Chroma;
import io.lumine.mythic.bukkit.utils.serialize.Percent;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.placeholders.parsers.PlaceholderColorImpl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemoryConfiguration;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

/**
 * A MythicConfig over a Bukkit configuration. The config points at one node (key) of the
 * underlying configuration; every path is read relative to that node. Without a key the paths are
 * read from the root.
 */
public class MythicConfigImpl implements MythicConfig, GenericConfig {

    /**
     * Dotted path of the node this config reads; null or empty means the root. setKey changes it
     * in place, so every later read and write moves with it.
     */
    private String configName;
    private File file;
    /**
     * Never null after construction. load() can replace it, but nested configs created earlier
     * keep the object they were given.
     */
    private ConfigurationSection fc;

    public MythicConfigImpl(File file) {
        this(null, file, YamlConfiguration.loadConfiguration(file));
    }

    /**
     * No file is kept, so save() and load() do nothing for this config.
     */
    public MythicConfigImpl(FileConfiguration fileConfiguration) {
        this(null, null, fileConfiguration);
    }

    /**
     * With no file and a plain section, save() and load() do nothing.
     */
    public MythicConfigImpl(ConfigurationSection section) {
        this(null, null, section);
    }

    public MythicConfigImpl(String name, FileConfiguration fileConfiguration) {
        this(name, null, fileConfiguration);
    }

    public MythicConfigImpl(String name, File file) {
        this(name, file, YamlConfiguration.loadConfiguration(file));
    }

    /**
     * The cast selects the private constructor; without it the call would resolve to this
     * constructor itself.
     */
    public MythicConfigImpl(String name, File file, FileConfiguration fileConfiguration) {
        this(name, file, (ConfigurationSection) fileConfiguration);
    }

    /**
     * A null section becomes an empty MemoryConfiguration, so reads return their defaults and
     * save() skips it because it is not a FileConfiguration.
     */
    private MythicConfigImpl(String name, File file, ConfigurationSection section) {
        this.configName = name;
        this.file = file;
        this.fc = section == null ? new MemoryConfiguration() : section;
    }

    /**
     * Joins the node key and a relative key with a dot: key "MyMob" and "Health" give
     * "MyMob.Health". An empty relative key addresses the node itself, and with no node key the
     * relative key is used unchanged.
     */
    private String path(String key) {
        if (configName == null || configName.isEmpty()) {
            return key;
        }
        if (key == null || key.isEmpty()) {
            return configName;
        }
        return configName + "." + key;
    }

    /**
     * Checks keys in order, then alternatives, and returns the first one that is set, or null when
     * none is; each candidate is relative to this node.
     */
    private String firstSet(String[] keys, String... alternatives) {
        if (keys != null) {
            for (String key : keys) {
                if (isSet(key)) return key;
            }
        }
        if (alternatives != null) {
            for (String key : alternatives) {
                if (isSet(key)) return key;
            }
        }
        return null;
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public String getFileName() {
        return file == null ? null : file.getName();
    }

    @Override
    public void setKey(String key) {
        this.configName = key;
    }

    @Override
    public String getKey() {
        return configName;
    }

    @Override
    public boolean isSet(String path) {
        return fc.isSet(path(path));
    }

    @Override
    public boolean contains(String key) {
        return fc.contains(path(key));
    }

    /**
     * Unlike firstSet, this falls back to defaultKey even when it is unset. With default "Damage"
     * and alternatives "D" and "Dmg", where only "Dmg" is set, the result is "Dmg"; with none set
     * it is "Damage".
     */
    @Override
    public String determineWhichKeyToUse(String defaultKey, String... alternatives) {
        if (isSet(defaultKey)) return defaultKey;
        for (String alt : alternatives) {
            if (isSet(alt)) return alt;
        }
        return defaultKey;
    }

    /**
     * Passing null removes the entry, which is how unset works.
     */
    @Override
    public void set(String path, Object value) {
        fc.set(path(path), value);
    }

    /**
     * Writes the whole underlying file, not only this node.
     */
    @Override
    public void setSave(String path, Object value) {
        set(path, value);
        save();
    }

    @Override
    public void unset(String key) {
        set(key, null);
    }

    @Override
    public void unsetSave(String key) {
        unset(key);
        save();
    }

    @Override
    public void deleteNodeAndSave() {
        // Removes this node from the root; with no key nothing is removed, yet the file is still
        // saved.
        if (configName != null) {
            fc.set(configName, null);
        }
        save();
    }

    /**
     * Replaces the data with a fresh read of the file, dropping unsaved changes; without a file
     * the current data stays.
     */
    @Override
    public void load() {
        if (file != null) {
            this.fc = YamlConfiguration.loadConfiguration(file);
        }
    }

    @Override
    public void save() {
        // Only file-backed roots are written. Configs from getConfigurationList carry the file but
        // hold a MemoryConfiguration, so saving them does nothing. Errors are logged, not thrown.
        if (file == null || !(fc instanceof FileConfiguration)) {
            return;
        }
        try {
            ((FileConfiguration) fc).save(file);
        } catch (IOException e) {
            MythicLogger.error("Could not save configuration file {0}: {1}", file.getName(), e.getMessage());
        }
    }

    @Override
    public MythicConfig getNestedConfig(String path) {
        // Shares fc and file, so writes through the nested config change this one's data. Key
        // "MyMob" and path "Skills" give a config keyed "MyMob.Skills".
        return new MythicConfigImpl(path(path), file, fc);
    }

    @Override
    public Map<String, MythicConfig> getNestedConfigs(String path) {
        // Insertion order follows getKeys, which keeps the section's order; a missing or
        // non-section path yields an empty map.
        final Map<String, MythicConfig> map = new LinkedHashMap<>();
        for (String key : getKeys(path)) {
            // The child path stays relative here and gets this node's key added inside
            // getNestedConfig: "MyMob" plus "Drops.gold" gives "MyMob.Drops.gold".
            map.put(key, getNestedConfig(path + "." + key));
        }
        return map;
    }

    @Override
    public boolean isMapList(String path) {
        // An empty or missing list is not a map list, and any non-map element makes the whole list
        // fail.
        final List<?> list = fc.getList(path(path));
        if (list == null || list.isEmpty()) return false;
        for (Object o : list) {
            if (!(o instanceof Map)) return false;
        }
        return true;
    }

    @Override
    public boolean isDouble(String path) {
        return fc.isDouble(path(path));
    }

    @Override
    public boolean isLong(String path) {
        return fc.isLong(path(path));
    }

    @Override
    public boolean isString(String path) {
        return fc.isString(path(path));
    }

    @Override
    public boolean isBoolean(String key) {
        return fc.isBoolean(path(key));
    }

    @Override
    public boolean isInt(String key) {
        return fc.isInt(path(key));
    }

    @Override
    public boolean isList(String key) {
        return fc.isList(path(key));
    }

    @Override
    public boolean isConfigurationSection(String line) {
        return fc.isConfigurationSection(path(line));
    }

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    @Override
    public String getString(String[] keys) {
        return getString(keys, null);
    }

    @Override
    public String getString(String key, String def) {
        final Object value = fc.get(path(key));
        // A section counts as no value, so asking for a string at a parent node returns the
        // default rather than the section's text.
        if (value == null || value instanceof ConfigurationSection) {
            return def;
        }
        // Any other type is rendered with toString: 5 gives "5" and true gives "true".
        return value.toString();
    }

    @Override
    public String getString(String[] keys, String def, String... alternatives) {
        // The default is used both when no candidate is set and when the chosen one holds a
        // section.
        final String key = firstSet(keys, alternatives);
        return key == null ? def : getString(key, def);
    }

    /**
     * Trims, lower-cases and adds the minecraft: namespace only when no colon is present: " Stone
     * " gives "minecraft:stone" and "Custom:Foo" gives "custom:foo". The default passes through
     * the same step.
     */
    private static String namespaced(String value) {
        if (value == null) return null;
        value = value.trim().toLowerCase(Locale.ROOT);
        return value.contains(":") ? value : "minecraft:" + value;
    }

    @Override
    public String getNamespacedString(String key) {
        return namespaced(getString(key));
    }

    @Override
    public String getNamespacedString(String[] keys) {
        return namespaced(getString(keys));
    }

    @Override
    public String getNamespacedString(String key, String def) {
        return namespaced(getString(key, def));
    }

    @Override
    public String getNamespacedString(String[] keys, String def, String... alternatives) {
        return namespaced(getString(keys, def, alternatives));
    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public <T extends Enum> T getEnum(String key, Class<T> clazz, T def) {
        final String value = getString(key);
        if (value == null) return def;
        try {
            // Normalizes the text before lookup, so "fire resistance" and "fire-resistance" both
            // become FIRE_RESISTANCE; an unknown name is logged and the default returned.
            return (T) Enum.valueOf(clazz, value.trim().toUpperCase(Locale.ROOT).replace(' ', '_').replace('-', '_'));
        } catch (IllegalArgumentException ex) {
            MythicLogger.errorGenericConfig(this, "Invalid value '" + value + "' for " + key);
            return def;
        }
    }

    @Override
    public Chroma getColor(String key) {
        return getColor(key, null);
    }

    @Override
    public Chroma getColor(String key, Chroma def) {
        final String value = getString(key);
        if (value == null) return def;
        // Any exception from parsing yields the default without logging, unlike getEnum.
        try {
            return Chroma.of(value);
        } catch (Exception ex) {
            return def;
        }
    }

    @Override
    public PlaceholderString getPlaceholderString(String key) {
        return getPlaceholderString(key, null);
    }

    @Override
    public PlaceholderString getPlaceholderString(String key, String def) {
        // The default is used when the key is unset or holds a section, so the result is null only
        // when both are missing.
        final String value = getString(key, def);
        return value == null ? null : PlaceholderString.of(value);
    }

    @Override
    public PlaceholderString getPlaceholderString(String[] keys) {
        return getPlaceholderString(keys, null);
    }

    @Override
    public PlaceholderString getPlaceholderString(String[] keys, String def) {
        final String value = getString(keys, def);
        return value == null ? null : PlaceholderString.of(value);
    }

    @Override
    public String getColorString(String key) {
        return getColorString(key, null);
    }

    @Override
    public String getColorString(String key, String def) {
        final String value = getString(key, def);
        return value == null ? null : ColorString.get(value);
    }

    @Override
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    @Override
    public boolean getBoolean(String key, boolean aDefault) {
        final Object value = fc.get(path(key));
        // Booleans are taken as is. Text is parsed with Boolean.parseBoolean, so only "true" in
        // any case gives true and "yes" gives false. Numbers and other types fall back to the
        // default.
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof String) return Boolean.parseBoolean(((String) value).trim());
        return aDefault;
    }

    @Override
    public PlaceholderBoolean getPlaceholderBoolean(String key) {
        return getPlaceholderBoolean(key, null);
    }

    @Override
    public PlaceholderBoolean getPlaceholderBoolean(String[] strings) {
        return getPlaceholderBoolean(strings, null);
    }

    @Override
    public PlaceholderBoolean getPlaceholderBoolean(String key, Boolean aDefault) {
        // The default is turned into "true" or "false" text so it goes through the same
        // placeholder parsing as a configured value.
        final String value = getString(key, aDefault == null ? null : aDefault.toString());
        return value == null ? null : PlaceholderBoolean.of(value);
    }

    @Override
    public PlaceholderBoolean getPlaceholderBoolean(String[] strings, Boolean def) {
        final String value = getString(strings, def == null ? null : def.toString());
        return value == null ? null : PlaceholderBoolean.of(value);
    }

    @Override
    public int getInteger(String key) {
        return getInteger(key, 0);
    }

    @Override
    public int getInteger(String key, int def) {
        final Object value = fc.get(path(key));
        // intValue truncates and wraps: 2.9 gives 2 and 3000000000 gives -1294967296. The text
        // "2.9" fails to parse and returns the default.
        if (value instanceof Number) return ((Number) value).intValue();
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException ex) {
                return def;
            }
        }
        return def;
    }

    @Override
    public int getInteger(String[] keys, int def) {
        // Only the listed keys are tried; this overload has no alternatives.
        final String key = firstSet(keys);
        return key == null ? def : getInteger(key, def);
    }

    @Override
    public double getDouble(String[] keys, double def) {
        final String key = firstSet(keys);
        return key == null ? def : getDouble(key, def);
    }

    @Override
    public int getInt(String key) {
        return getInteger(key);
    }

    @Override
    public int getInt(String key, int def) {
        return getInteger(key, def);
    }

    @Override
    public PlaceholderAngle getPlaceholderAngle(String key, AngleUnit unit) {
        return getPlaceholderAngle(key, unit, null);
    }

    @Override
    public PlaceholderAngle getPlaceholderAngle(String key, AngleUnit unit, String def) {
        final String value = getString(key, def);
        return value == null ? null : PlaceholderAngle.of(value, unit);
    }

    @Override
    public double getDouble(String key) {
        return getDouble(key, 0D);
    }

    @Override
    public double getDouble(String key, double def) {
        final Object value = fc.get(path(key));
        // Text is parsed by Double.parseDouble, so "1e3" gives 1000.0; text that does not parse
        // returns the default.
        if (value instanceof Number) return ((Number) value).doubleValue();
        if (value instanceof String) {
            try {
                return Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException ex) {
                return def;
            }
        }
        return def;
    }

    @Override
    public float getFloat(String key) {
        return (float) getDouble(key, 0D);
    }

    @Override
    public float getFloat(String key, float def) {
        // Reads the value as a double and narrows it, so precision beyond float is lost.
        return (float) getDouble(key, def);
    }

    @Override
    public Percent getPercent(String key) {
        return getPercent(key, null);
    }

    @Override
    public Percent getPercent(String key, Percent def) {
        final String value = getString(key);
        if (value == null) return def;
        try {
            return Percent.parse(value);
        } catch (Exception ex) {
            return def;
        }
    }

    @Override
    public List<String> getStringList(String key) {
        return getStringList(key, new ArrayList<>());
    }

    @Override
    public List<String> getStringList(String key, List<String> def) {
        final String path = path(key);
        // Unset returns def itself, not a copy, so a caller that changes the result changes the
        // default list it passed.
        if (!fc.isSet(path)) return def;
        if (!fc.isList(path)) {
            // A single scalar becomes a one-element list, so Skills: fireball gives [fireball]; a
            // section gives def.
            final String single = getString(key);
            return single == null ? def : new ArrayList<>(Collections.singletonList(single));
        }
        // Copied into a new ArrayList so callers can modify it.
        return new ArrayList<>(fc.getStringList(path));
    }

    @Override
    public List<String> getColorStringList(String key) {
        final List<String> list = new ArrayList<>();
        for (String s : getStringList(key)) {
            list.add(ColorString.get(s));
        }
        return list;
    }

    @Override
    public List<PlaceholderString> getPlaceholderStringList(String key) {
        return getPlaceholderStringList(key, new ArrayList<>());
    }

    @Override
    public List<PlaceholderString> getPlaceholderStringList(String key, List<String> def) {
        final List<PlaceholderString> list = new ArrayList<>();
        final List<String> strings = getStringList(key, def);
        if (strings != null) {
            for (String s : strings) {
                list.add(PlaceholderString.of(s));
            }
        }
        return list;
    }

    @Override
    public List<PlaceholderString> getPlaceholderStringListAlt(String key, List<PlaceholderString> def) {
        // def is returned only when the key is unset; a set key that yields no strings gives an
        // empty list instead.
        if (!isSet(key)) return def;
        return getPlaceholderStringList(key);
    }

    @Override
    public PlaceholderColorImpl getPlaceholderColor(String key, String def) {
        final PlaceholderString text = getPlaceholderString(key, def);
        return text == null ? null : new PlaceholderColorImpl(text);
    }

    @Override
    public List<Map<?, ?>> getMapList(String key) {
        return fc.getMapList(path(key));
    }

    @Override
    public List<MythicConfig> getConfigurationList(String key) {
        final List<MythicConfig> list = new ArrayList<>();
        // getMapList gives an empty list when the path is absent, so this loop then runs zero
        // times.
        for (Map<?, ?> map : getMapList(key)) {
            // Each map is copied into its own MemoryConfiguration, so edits to the result do not
            // reach this config and saving them writes nothing.
            final MemoryConfiguration section = new MemoryConfiguration();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (entry.getValue() instanceof Map) {
                    // Nested maps become real sections so that isConfigurationSection and getKeys
                    // work on them; keys are turned into text, so 1 becomes "1".
                    section.createSection(String.valueOf(entry.getKey()), (Map<?, ?>) entry.getValue());
                } else {
                    section.set(String.valueOf(entry.getKey()), entry.getValue());
                }
            }
            list.add(new MythicConfigImpl(null, file, section));
        }
        return list;
    }

    @Override
    public List<?> getList(String key) {
        return fc.getList(path(key));
    }

    @Override
    public List<Byte> getByteList(String key) {
        final List<Byte> list = new ArrayList<>();
        final List<?> raw = getList(key);
        if (raw == null) return list;
        for (Object o : raw) {
            if (o instanceof Number) {
                // byteValue wraps, so 200 becomes -56.
                list.add(((Number) o).byteValue());
            } else if (o != null) {
                try {
                    // Text outside -128..127 or non-numeric text is skipped, so the result can be
                    // shorter than the source list.
                    list.add(Byte.parseByte(o.toString().trim()));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return list;
    }

    @Override
    public ItemStack getItemStack(String key, String d) {
        // A serialized item stored at the path wins. Otherwise d is matched as a material name,
        // and an unknown name gives null.
        final ItemStack stack = fc.getItemStack(path(key));
        if (stack != null) return stack;
        if (d == null) return null;
        final Material material = Material.matchMaterial(d);
        return material == null ? null : new ItemStack(material);
    }

    @Override
    public Set<String> getKeys() {
        // Lists direct children only; the copy keeps the section's order and can be changed
        // without touching the config.
        if (configName == null || configName.isEmpty()) {
            return new LinkedHashSet<>(fc.getKeys(false));
        }
        final ConfigurationSection section = fc.getConfigurationSection(configName);
        return section == null ? new LinkedHashSet<>() : new LinkedHashSet<>(section.getKeys(false));
    }

    @Override
    public Set<String> getKeys(String from) {
        final ConfigurationSection section = fc.getConfigurationSection(path(from));
        return section == null ? new LinkedHashSet<>() : new LinkedHashSet<>(section.getKeys(false));
    }

    @Override
    public PlaceholderInt getPlaceholderInt(String key, String def) {
        final String value = getString(key, def);
        return value == null ? null : PlaceholderInt.of(value);
    }

    @Override
    public PlaceholderInt getPlaceholderInt(String[] keys, String def) {
        final String value = getString(keys, def);
        return value == null ? null : PlaceholderInt.of(value);
    }

    @Override
    public PlaceholderInt getPlaceholderInt(String[] keys, String def, String... alternatives) {
        final String value = getString(keys, def, alternatives);
        return value == null ? null : PlaceholderInt.of(value);
    }

    @Override
    public PlaceholderDouble getPlaceholderDouble(String key, String def) {
        final String value = getString(key, def);
        return value == null ? null : PlaceholderDouble.of(value);
    }

    @Override
    public PlaceholderDouble getPlaceholderDouble(String[] keys, String def, String... alternatives) {
        final String value = getString(keys, def, alternatives);
        return value == null ? null : PlaceholderDouble.of(value);
    }

    /**
     * Copies every value of the template that is not set here; keys named in ignore (top level)
     * are skipped.
     */
    @Override
    public void merge(MythicConfig template, List<String> ignore) {
        // Keys are the top-level children of the template's own node, and ignore is compared
        // against these names only, so listing "Skills" skips that whole subtree.
        for (String key : template.getKeys()) {
            if (ignore != null && ignore.contains(key)) continue;
            mergeKey(template, key);
        }
    }

    private void mergeKey(MythicConfig template, String key) {
        // Sections are walked down to their leaves and only leaves are copied, so a section
        // present here gains just the children it lacks. If the template has A.x and A.y and A.x
        // is set here, only A.y is copied.
        if (template.isConfigurationSection(key)) {
            for (String sub : template.getKeys(key)) {
                mergeKey(template, key + "." + sub);
            }
        } else if (!isSet(key)) {
            // The raw value is taken from the template's root with its node key prefixed, because
            // getRootConfiguration returns the whole tree even for a nested config.
            final ConfigurationSection root = template.getRootConfiguration();
            final String templatePath = template.getKey() == null || template.getKey().isEmpty() ? key : template.getKey() + "." + key;
            set(key, root.get(templatePath));
        }
    }

    @Override
    public ConfigurationSection getRootConfiguration() {
        // Returns the whole shared tree, not the section at this node; callers must add getKey()
        // themselves.
        return fc;
    }

    @Override
    public String toString() {
        // With no file and no key this prints MythicConfig{null}.
        return "MythicConfig{" + (file == null ? "" : file.getName() + ":") + configName + "}";
    }
}
