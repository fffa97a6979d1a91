/*
 * Turns one custom model data config entry into four typed lists (floats, flags, strings, colors)
 * and passes itself to the item stack when applied. The constructor first reads the key as a list:
 * map elements go through parseMapEntry and other non-null elements through parseTypedStringEntry.
 * Only if there is no list does it read a single string through parseScalarStringEntry. Every
 * typed path ends in addValue, which picks a per-type adder by a case-insensitive type name; bad
 * values are logged as item config errors and skipped rather than thrown. The static
 * resolveStructuredKey decides which config key, if any, holds structured data.
 */
package io.lumine.mythic.api.adapters.items.components;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.bukkit.utils.serialize.Chroma;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.logging.MythicLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.Data;

import org.bukkit.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Configuration component for applying custom model data entries to items.
 *
 * <p>This component supports both the legacy scalar syntax (for example a plain integer or a single
 * {@code type/value} entry) and the list form that allows declaring different structured custom model
 * data values of the same type.</p>
 *
 * <p>Structured example:</p>
 * <pre>
 * CustomModelData:
 *   - type: FLOAT
 *     value:
 *       - 1
 *       - 2
 *   - type: INTEGER
 *     value:
 *       - 3
 *       - 4
 *   - type: BOOLEAN
 *     value:
 *       - true
 *       - false
 *   - type: STRING
 *     value:
 *       - Green
 *       - Yellow
 *   - type: COLOR
 *     value:
 *       - FFFF00
 * </pre>
 *
 * <p>The {@link #apply(MythicItem, DropMetadata, AbstractItemStack)} method delegates to
 * {@link AbstractItemStack#applyCustomModelDataComponent(DropMetadata, AbstractItemCustomModelDataComponent)}
 * so that each adapter can push the values into the native Bukkit API implementation that is available on the
 * server. Adapters may override that method to provide sensible defaults when they cannot support the feature
 * (for example legacy Bukkit implementations).</p>
 */
@Data
public class AbstractItemCustomModelDataComponent implements AbstractItemComponent {
    /**
     * Checked before SECTION_OPTIONS_KEY by resolveStructuredKey, so it takes precedence when both
     * are set.
     */
    public static final String SECTION_KEY = "CustomModelData";
    public static final String SECTION_OPTIONS_KEY = "Options.CustomModelData";

    /**
     * INTEGER and INT entries are stored here as floats too, so 3 becomes 3.0f.
     */
    private final List<Float> floats = new ArrayList<>();
    private final List<Boolean> flags = new ArrayList<>();
    private final List<String> strings = new ArrayList<>();
    private final List<Color> colors = new ArrayList<>();

    /**
     * The list branch returns early, so the scalar fallback runs only when getList yields null.
     */
    public AbstractItemCustomModelDataComponent(@NotNull MythicItem mi, @NotNull MythicConfig config, @NotNull String key) {
        List<?> rawValues = config.getList(key);
        if (rawValues != null) {
            for (Object rawValue : rawValues) {
                if (rawValue instanceof Map<?, ?> mapValue) {
                    // A map element such as {type: FLOAT, value: [1, 2]} adds 1.0f and 2.0f.
                    this.parseMapEntry(mi, config, mapValue);
                } else if (rawValue != null) {
                    // A plain element such as "FLOAT/1.5" must carry a type prefix; one without a
                    // slash is logged and dropped.
                    this.parseTypedStringEntry(mi, config, rawValue.toString());
                }
            }
            return;
        }

        String scalarValue = config.getString(key, null);
        if (scalarValue != null) {
            this.parseScalarStringEntry(mi, config, scalarValue);
        }
    }

    /**
     * If SECTION_KEY is set but holds a plain number, this returns null without looking at
     * SECTION_OPTIONS_KEY.
     */
    public static @Nullable String resolveStructuredKey(@NotNull MythicConfig config) {
        if (config.isSet(SECTION_KEY)) {
            return isStructuredValue(config, SECTION_KEY) ? SECTION_KEY : null;
        }

        return isStructuredValue(config, SECTION_OPTIONS_KEY) ? SECTION_OPTIONS_KEY : null;
    }

    /**
     * True once any one of the four lists holds at least one value.
     */
    public boolean hasValues() {
        return !this.floats.isEmpty() || !this.flags.isEmpty() || !this.strings.isEmpty() || !this.colors.isEmpty();
    }

    @Override
    public void apply(MythicItem mi, DropMetadata drop, AbstractItemStack itemStack) {
        // The interface's default applyCustomModelDataComponent returns the stack unchanged, so
        // nothing happens unless the adapter overrides it.
        itemStack.applyCustomModelDataComponent(drop, this);
    }

    /**
     * Lists count as structured and numeric values do not. A string counts only when it does not
     * parse as an integer: "12" gives false, "FLOAT/1.5" gives true.
     */
    private static boolean isStructuredValue(@NotNull MythicConfig config, @NotNull String key) {
        if (!config.isSet(key)) {
            return false;
        }

        if (config.isList(key)) {
            return true;
        }

        if (config.isInt(key) || config.isDouble(key)) {
            return false;
        }

        String rawValue = config.getString(key, null);
        return rawValue != null && Numbers.parseInteger(rawValue.trim()).isEmpty();
    }

    private void parseTypedStringEntry(@NotNull MythicItem mi, @NotNull MythicConfig config, @NotNull String rawEntry) {
        // The limit of 2 keeps later slashes in the value, so "STRING/a/b" gives type STRING and
        // value "a/b".
        String[] split = rawEntry.split("/", 2);
        if (split.length != 2) {
            MythicLogger.errorItemConfig(mi, config, "CustomModelData list entries must use type/value syntax. Line=" + rawEntry);
            return;
        }

        this.addValue(mi, config, split[0], split[1], rawEntry);
    }

    private void parseScalarStringEntry(@NotNull MythicItem mi, @NotNull MythicConfig config, @NotNull String rawEntry) {
        String[] split = rawEntry.split("/", 2);
        // An unknown prefix is not an error here: "foo/bar" and "7" are both stored whole as
        // strings.
        if (split.length == 2 && this.isKnownType(split[0])) {
            this.addValue(mi, config, split[0], split[1], rawEntry);
            return;
        }

        this.strings.add(rawEntry);
    }

    /**
     * These labels must stay in step with the switch in addValue. A name accepted here but missing
     * there would log an unknown-type error instead of being kept as a string.
     */
    private boolean isKnownType(@Nullable String type) {
        if (type == null) {
            return false;
        }

        return switch (type.trim().toUpperCase(Locale.ROOT)) {
            case "FLOAT", "NUMBER", "DOUBLE", "INTEGER", "INT", "BOOLEAN", "BOOL", "FLAG", "STRING", "TEXT", "COLOR", "COLOUR" -> true;
            default -> false;
        };
    }

    private void parseMapEntry(@NotNull MythicItem mi, @NotNull MythicConfig config, @NotNull Map<?, ?> mapValue) {
        // Keys are matched ignoring case, and "Value" wins over "Values" when both are present.
        Object type = this.findMapValue(mapValue, "Type");
        Object value = this.findMapValue(mapValue, "Value");
        if (value == null) {
            value = this.findMapValue(mapValue, "Values");
        }

        if (type == null || value == null) {
            MythicLogger.errorItemConfig(mi, config, "CustomModelData map entries must define Type and Value");
            return;
        }

        // Each element of a list value is added on its own under the same type. The map's text
        // serves as the source in error messages.
        if (value instanceof Iterable<?> iterable) {
            for (Object child : iterable) {
                this.addValue(mi, config, type.toString(), child, mapValue.toString());
            }
        } else {
            this.addValue(mi, config, type.toString(), value, mapValue.toString());
        }
    }

    /**
     * When keys differ only by case, the first match in the map's iteration order is used.
     */
    private @Nullable Object findMapValue(@NotNull Map<?, ?> mapValue, @NotNull String requestedKey) {
        for (Map.Entry<?, ?> entry : mapValue.entrySet()) {
            if (entry.getKey() != null && requestedKey.equalsIgnoreCase(entry.getKey().toString())) {
                return entry.getValue();
            }
        }

        return null;
    }

    private void addValue(@NotNull MythicItem mi, @NotNull MythicConfig config, @Nullable String rawType, @Nullable Object rawValue, @NotNull String source) {
        // A null type or value is dropped silently, with no log.
        if (rawType == null || rawValue == null) {
            return;
        }

        switch (rawType.trim().toUpperCase(Locale.ROOT)) {
            case "FLOAT", "NUMBER", "DOUBLE", "INTEGER", "INT" -> this.addFloatValues(mi, config, rawValue, source);
            case "BOOLEAN", "BOOL", "FLAG" -> this.addFlagValues(mi, config, rawValue, source);
            case "STRING", "TEXT" -> this.strings.add(rawValue.toString());
            case "COLOR", "COLOUR" -> this.addColorValue(mi, config, rawValue, source);
            default -> MythicLogger.errorItemConfig(mi, config, "Unknown CustomModelData type '" + rawType + "'. Line=" + source);
        }
    }

    /**
     * A Number is converted directly. Text is split on commas, so "1, 2.5" adds 1.0f and 2.5f.
     * Each piece that fails to parse is logged alone, and the rest are still kept.
     */
    private void addFloatValues(@NotNull MythicItem mi, @NotNull MythicConfig config, @NotNull Object rawValue, @NotNull String source) {
        if (rawValue instanceof Number number) {
            this.floats.add(number.floatValue());
            return;
        }

        for (String value : this.splitCommaValues(rawValue.toString())) {
            try {
                this.floats.add(Float.parseFloat(value));
            } catch (NumberFormatException ex) {
                MythicLogger.errorItemConfig(mi, config, "Invalid CustomModelData FLOAT value '" + value + "'. Line=" + source);
            }
        }
    }

    private void addFlagValues(@NotNull MythicItem mi, @NotNull MythicConfig config, @NotNull Object rawValue, @NotNull String source) {
        // A YAML boolean is kept as is; only text goes through the word list below.
        if (rawValue instanceof Boolean bool) {
            this.flags.add(bool);
            return;
        }

        for (String value : this.splitCommaValues(rawValue.toString())) {
            // Matching ignores case, so "Yes" and "ON" both add true.
            switch (value.toLowerCase(Locale.ROOT)) {
                case "true", "yes", "on" -> this.flags.add(true);
                case "false", "no", "off" -> this.flags.add(false);
                default -> MythicLogger.errorItemConfig(mi, config, "Invalid CustomModelData BOOLEAN value '" + value + "'. Line=" + source);
            }
        }
    }

    private void addColorValue(@NotNull MythicItem mi, @NotNull MythicConfig config, @NotNull Object rawValue, @NotNull String source) {
        if (rawValue instanceof Color color) {
            this.colors.add(color);
            return;
        }

        // Any failure while parsing or converting the color is caught and logged, and the color is
        // skipped.
        try {
            this.colors.add(Chroma.of(rawValue.toString()).toBukkitColor());
        } catch (Throwable ex) {
            MythicLogger.errorItemConfig(mi, config, "Invalid CustomModelData COLOR value '" + rawValue + "'. Line=" + source);
        }
    }

    /**
     * Empty pieces are dropped, so "1,,2" yields ["1", "2"] and "" yields an empty list.
     */
    private @NotNull List<String> splitCommaValues(@NotNull String rawValue) {
        List<String> split = new ArrayList<>();
        for (String value : rawValue.split(",")) {
            String trimmed = value.trim();
            if (!trimmed.isEmpty()) {
                split.add(trimmed);
            }
        }
        return split;
    }
}
