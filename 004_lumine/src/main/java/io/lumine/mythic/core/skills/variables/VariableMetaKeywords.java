/*
 * Resolves a chain of keyword segments applied to a skill variable's value, such as arithmetic,
 * string edits, list and map access and item-stack builders, and returns a string. A static
 * registry maps a value class to its keywords. Each keyword definition holds an extractor, the
 * number of key segments it consumes and a declared result class, and that result class picks the
 * table for the next keyword. resolveMetaKeywords starts from the variable's value.
 * processMetaKeywords matches the current segment, and executeMetadataExtraction runs it, moves
 * the shared ExtractionContext cursor past the consumed segments and recurses until no keys
 * remain. It then converts the last result to a string through VariableUtils. A "cache" segment
 * memoizes the rest of the chain in a process-wide map keyed by value and resolved segments.
 */
package io.lumine.mythic.core.skills.variables;

import com.google.common.primitives.Ints;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.skills.placeholders.PlaceholderTime;
import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.core.constants.ItemKeys;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.variables.types.ListVariable;
import io.lumine.mythic.core.skills.variables.types.MapVariable;
import io.lumine.mythic.core.skills.variables.types.TimeVariable;
import io.lumine.mythic.core.skills.variables.types.VectorVariable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class VariableMetaKeywords {

    // ==================================================================================================================================================================================
    // region Extraction
    // =====================================================================================================================================================

    public static class ExtractionContext {

        /**
         * The variable whose value starts the chain; only resolveMetaKeywords reads it, and later
         * steps work on extracted values instead.
         */
        final Variable variable;
        /**
         * Used to resolve every key segment at extraction time, so keyword arguments can
         * themselves be placeholders.
         */
        final PlaceholderContext placeholderContext;
        /**
         * The full segment list is never changed here; the index cursor moves instead, and
         * getRemainingKeys returns a subList view of it.
         */
        private final List<PolymorphicPlaceholder> keys;
        /**
         * Cursor to the current keyword: get(0) is the keyword and get(1), get(2) and so on are
         * its arguments.
         */
        int index;

        /**
         * Starts the cursor at 0, so the first key is treated as the first keyword.
         */
        public ExtractionContext(Variable variable, PlaceholderContext placeholderContext, List<PolymorphicPlaceholder> keys) {
            this.variable = variable;
            this.placeholderContext = placeholderContext;
            this.keys = keys;
            this.index = 0;
        }

        /**
         * Reads relative to the cursor; with keys [add, 5, abs] and index 0, get(1) is the
         * placeholder for 5.
         */
        public PolymorphicPlaceholder get(int i) {
            return keys.get(index + i);
        }

        public PolymorphicPlaceholder get() {
            return keys.get(index);
        }

        /**
         * Counts unconsumed segments including the current keyword; for [add, 5, abs] at index 0
         * this is 3, which executeMetadataExtraction compares with requiredSegments.
         */
        public int length() {
            return keys.size() - index;
        }

        /**
         * Includes the current segment; processCacheOperation calls this after shifting past
         * "cache", so the cache key covers only the keywords that follow.
         */
        public List<PolymorphicPlaceholder> getRemainingKeys() {
            return keys.subList(index, keys.size());
        }

        /**
         * Changes this context and returns it rather than a copy, so every level of the recursion
         * shares one cursor and the shifts add up; after "add 5" (2 segments) index goes from 0 to
         * 2.
         */
        public ExtractionContext shift(int i) {
            index += i;
            return this;
        }

        /**
         * Typed read for argument kinds that have no dedicated helper here, passed as method
         * references such as PolymorphicPlaceholder::getDouble or ::getList.
         */
        private <T> T getObject(int indexOffset, BiFunction<PolymorphicPlaceholder, PlaceholderContext, T> function) {
            return function.apply(get(indexOffset), placeholderContext);
        }

        /**
         * Offset 0 is the keyword itself, which the "default" extractors read this way as an index
         * or key.
         */
        private int getInt(int indexOffset) {
            return get(indexOffset).getInt(placeholderContext);
        }

        private String getString(int indexOffset) {
            return get(indexOffset).getString(placeholderContext);
        }

    }

    @FunctionalInterface
    public interface MetaKeywordsExtractor<T, K> {

        /**
         * Gets the current value and the context still positioned at its keyword, so arguments sit
         * at offsets 1 and up; the caller shifts the cursor afterward.
         */
        K extract(T value, ExtractionContext context);

    }

    /**
     * requiredSegments counts the keyword plus its arguments. returnType is the declared result
     * class: it picks the table for the next keyword and the string converter for the last one.
     */
    public record MetaKeywordsDefinition<T, K>(MetaKeywordsExtractor<T, K> extractor, int requiredSegments, Class<K> returnType) {

    }

    /**
     * Keyed by exact class. processMetaKeywords does a plain map lookup and falls back only to the
     * Object.class table, so subclasses do not inherit a parent class's keywords.
     */
    private final static Map<Class<?>, Map<String, MetaKeywordsDefinition<?, ?>>> metaKeywordsRegistry = new ConcurrentHashMap<>();

    /**
     * Copies the given map into a ConcurrentHashMap because Map.ofEntries returns an immutable map
     * and later puts into this table must succeed.
     */
    public static <T> void registerMetaKeywords(Class<T> variableClass, Map<String, MetaKeywordsDefinition<T, ?>> extractors) {
        var castedMap = new ConcurrentHashMap<String, MetaKeywordsDefinition<?, ?>>(extractors);
        // If the class already has a table, new keywords are merged in, and a keyword already
        // present is overwritten by the later definition.
        if (metaKeywordsRegistry.containsKey(variableClass)) {
            metaKeywordsRegistry.get(variableClass).putAll(castedMap);
            return;
        }
        metaKeywordsRegistry.put(variableClass, castedMap);
    }

    /**
     * Adds one keyword and creates the class's table on first use; the key is lower-cased by add
     * before storage.
     */
    public static <T, K> void registerMetaKeyword(Class<T> startClass, String key, int additionalKeys, MetaKeywordsExtractor<T, K> extractor, Class<K> returnType) {
        var entry = add(key, additionalKeys, extractor, returnType);
        if (!metaKeywordsRegistry.containsKey(startClass)) {
            metaKeywordsRegistry.put(startClass, new ConcurrentHashMap<>());
        }
        metaKeywordsRegistry.get(startClass).put(entry.getKey(), entry.getValue());
    }

    /**
     * Shorthand for keywords that take no arguments, which gives requiredSegments of 1.
     */
    public static <T, K> Map.Entry<String, MetaKeywordsDefinition<T, K>> add(String key, MetaKeywordsExtractor<T, K> extractor, Class<K> returnType) {
        return add(key, 0, extractor, returnType);
    }

    public static <T, K> Map.Entry<String, MetaKeywordsDefinition<T, K>> add(String key, int additionalKeys, MetaKeywordsExtractor<T, K> extractor, Class<K> returnType) {
        // Lower-cases the key because processMetaKeywords lower-cases the segment before lookup;
        // "indexOf" is stored as "indexof", and "replace" with 2 additional keys gets
        // requiredSegments 3.
        return Map.entry(key.toLowerCase(), new MetaKeywordsDefinition<>(extractor, additionalKeys + 1, returnType));
    }

    // endregion ==========================================================================================================================================================================
    // region Registry
    // =====================================================================================================================================================

    private final static Map<String, String> metaKeywordsCache = new ConcurrentHashMap<>();

    static {
        // Generic Conversion
        VariableUtils.variableInfoByValueClass.forEach((startClass, conversionStart) -> {
            // Generic conversions go to every class VariableUtils knows about. The factories are
            // cast to Object so they can be stored against any class. These entries are registered
            // before the typed tables, so a typed table with the same key, such as Instant's
            // "formatted" with one argument, replaces the generic entry.
            var convertOriginToString = (VariableUtils.VariableToStringFactory<Object>) conversionStart.toStringFunction();
            var formatString = (VariableUtils.VariableToStringFactory<Object>) conversionStart.formattedFunction();
            registerMetaKeyword(startClass, "formatted", 0, (v, c) -> formatString.convert(v), String.class);
            // The nested loop gives every known class a "to" keyword for every known class,
            // including its own, so n known classes yield n times n entries.
            VariableUtils.variableInfoByValueClass.forEach((finalClass, conversionFinalTarget) -> {
                var keyword = "to" + conversionFinalTarget.typeName();
                var convertFinalFromString = (VariableUtils.VariableFromStringFactory<Object>) conversionFinalTarget.fromStringFunction();
                // Converts through a string: the origin class's toString output is parsed by the
                // target class's fromString factory.
                MetaKeywordsExtractor<Object, Object> extractor = (v, c) -> convertFinalFromString.convert(convertOriginToString.convert(v));
                registerMetaKeyword(startClass, keyword, 0, extractor, finalClass);
            });
        });

        // Integer
        registerMetaKeywords(Integer.class, Map.ofEntries(
                add("add", 1, (v, c) -> v + c.getInt(1), Integer.class),
                add("sub", 1, (v, c) -> v - c.getInt(1), Integer.class),
                add("mul", 1, (v, c) -> v * c.getInt(1), Integer.class),
                add("div", 1, (v, c) -> v / c.getInt(1), Integer.class),
                add("abs", (v, c) -> Math.abs(v), Integer.class)
        ));

        // Float
        registerMetaKeywords(Float.class, Map.ofEntries(
                add("add", 1, (v, c) -> v + c.getObject(1, PolymorphicPlaceholder::getFloat), Float.class),
                add("sub", 1, (v, c) -> v - c.getObject(1, PolymorphicPlaceholder::getFloat), Float.class),
                add("mul", 1, (v, c) -> v * c.getObject(1, PolymorphicPlaceholder::getFloat), Float.class),
                add("div", 1, (v, c) -> v / c.getObject(1, PolymorphicPlaceholder::getFloat), Float.class),
                add("abs", (v, c) -> Math.abs(v), Float.class),
                add("round", (v, c) -> Math.round(v), Integer.class),
                add("precision", 1, (v, c) -> {
                    // new BigDecimal(float) takes the float's exact binary value widened to
                    // double. setScale rounds HALF_UP to the given number of digits: 3.14159 with
                    // precision 2 gives 3.14, and a negative scale such as -1 rounds to tens.
                    var bigDecimal = new BigDecimal(v);
                    return bigDecimal.setScale(c.getInt(1), RoundingMode.HALF_UP).floatValue();
                }, Float.class)
        ));

        // Long
        registerMetaKeywords(Long.class, Map.ofEntries(
                add("add", 1, (v, c) -> v + c.getObject(1, PolymorphicPlaceholder::getLong), Long.class),
                add("sub", 1, (v, c) -> v - c.getObject(1, PolymorphicPlaceholder::getLong), Long.class),
                add("mul", 1, (v, c) -> v * c.getObject(1, PolymorphicPlaceholder::getLong), Long.class),
                add("div", 1, (v, c) -> v / c.getObject(1, PolymorphicPlaceholder::getLong), Long.class),
                add("abs", (v, c) -> Math.abs(v), Long.class)
        ));

        // Double
        registerMetaKeywords(Double.class, Map.ofEntries(
                add("add", 1, (v, c) -> v + c.getObject(1, PolymorphicPlaceholder::getDouble), Double.class),
                add("sub", 1, (v, c) -> v - c.getObject(1, PolymorphicPlaceholder::getDouble), Double.class),
                add("mul", 1, (v, c) -> v * c.getObject(1, PolymorphicPlaceholder::getDouble), Double.class),
                add("div", 1, (v, c) -> v / c.getObject(1, PolymorphicPlaceholder::getDouble), Double.class),
                add("abs", (v, c) -> Math.abs(v), Double.class),
                add("round", (v, c) -> Math.round(v), Long.class),
                add("precision", 1, (v, c) -> {
                    // Same rounding as the Float version; keeping double avoids the extra
                    // narrowing to float.
                    var bigDecimal = new BigDecimal(v);
                    return bigDecimal.setScale(c.getInt(1), RoundingMode.HALF_UP).doubleValue();
                }, Double.class)
        ));

        // Boolean
        registerMetaKeywords(Boolean.class, Map.ofEntries(
                add("inverse", (v, c) -> !v, Boolean.class),
                add("number", (v, c) -> v ? 1 : 0, Integer.class),
                add("yesno", (v, c) -> v ? "yes" : "no", String.class),
                add("union", 1, (v, c) -> v || c.getObject(1, PolymorphicPlaceholder::getBoolean), Boolean.class),
                add("intersection", 1, (v, c) -> v && c.getObject(1, PolymorphicPlaceholder::getBoolean), Boolean.class),
                add("difference", 1, (v, c) -> v && !c.getObject(1, PolymorphicPlaceholder::getBoolean), Boolean.class)
        ));

        // String
        registerMetaKeywords(String.class, Map.ofEntries(
                add("size", (v, c) -> v.length(), Integer.class),
                add("uppercase", (v, c) -> v.toUpperCase(), String.class),
                add("lowercase", (v, c) -> v.toLowerCase(), String.class),
                add("capitalize", (v, c) -> v.isEmpty() ? v : v.substring(0, 1).toUpperCase() + v.substring(1), String.class),
                add("trim", (v, c) -> v.trim(), String.class),
                add("replace", 2, (v, c) -> v.replace(c.getString(1), c.getString(2)), String.class),
                add("remove", 1, (v, c) -> v.replace(c.getString(1), ""), String.class),
                add("contains", 1, (v, c) -> v.contains(c.getString(1)), Boolean.class),
                add("substring", 2, (v, c) -> v.substring(c.getInt(1), c.getInt(2)), String.class),
                add("shift", 1, (v, c) -> v.substring(c.getInt(1)), String.class),
                add("split", 2, (v, c) -> String.join(c.getString(2), v.split(c.getString(1))), String.class),
                add("indexOf", 1, (v, c) -> v.indexOf(c.getString(1)), Integer.class),
                add("lastIndexOf", 1, (v, c) -> v.lastIndexOf(c.getString(1)), Integer.class),
                add("startswith", 1, (v, c) -> v.startsWith(c.getString(1)), Boolean.class),
                add("endswith", 1, (v, c) -> v.endsWith(c.getString(1)), Boolean.class),
                add("append", 1, (v, c) -> v + c.getString(1), String.class),
                add("prepend", 1, (v, c) -> c.getString(1) + v, String.class),
                add("insert", 2, (v, c) -> v.substring(0, c.getInt(1)) + c.getString(2) + v.substring(c.getInt(1)), String.class),
                add("regex", 1, (v, c) -> {
                    // The pattern is compiled on every call, and find() returns true if any
                    // substring matches: "abc" with regex "b" gives true.
                    var pattern = Pattern.compile(c.getString(1));
                    var matcher = pattern.matcher(v);
                    return matcher.find();
                }, Boolean.class),
                add("default", (v, c) -> {
                    // Reached only when no String keyword matched. The unmatched segment itself
                    // (offset 0) is read as an int, so a segment "2" on "hello" gives "l".
                    var index = c.getInt(0);
                    if (index >= 0 && index < v.length()) {
                        return String.valueOf(v.charAt(index));
                    }
                    // An index below 0 or at or past the length yields this marker string instead
                    // of an exception.
                    return "UNDEFINED";
                }, String.class)
        ));

        // Set
        registerMetaKeywords(Set.class, Map.ofEntries(
                add("sortNum", (v, c) -> ((Set<String>) v).stream().map(s -> {
                    // Strings that are not numbers become NaN. Stream sorting uses
                    // Double.compareTo, which places NaN after every number, and the result is a
                    // List of Double values.
                    try {
                        return Double.parseDouble(s);
                    } catch (NumberFormatException e) {
                        return Double.NaN;
                    }
                }).sorted().toList(), List.class),
                add("join", 1, (v, c) -> String.join(c.getString(1), v), String.class),
                add("contains", 1, (v, c) -> v.contains(c.getString(1)), Boolean.class)
        ));

        // Location
        registerMetaKeywords(AbstractLocation.class, Map.ofEntries(
                add("x", (v, c) -> v.getX(), Double.class),
                add("y", (v, c) -> v.getY(), Double.class),
                add("z", (v, c) -> v.getZ(), Double.class),
                add("world", (v, c) -> v.getWorld().getName(), String.class),
                add("yaw", (v, c) -> (double) v.getYaw(), Double.class),
                add("pitch", (v, c) -> (double) v.getPitch(), Double.class),
                add("coords", (v, c) -> ListVariable.fromString(v.getX() + "," + v.getY() + "," + v.getZ()), List.class)
        ));

        // Vector
        registerMetaKeywords(AbstractVector.class, Map.ofEntries(
                add("x", (v, c) -> v.getX(), Double.class),
                add("y", (v, c) -> v.getY(), Double.class),
                add("z", (v, c) -> v.getZ(), Double.class),
                add("normalized", (v, c) -> v.normalize(), AbstractVector.class),
                add("length", (v, c) -> v.length(), Double.class),
                add("mul", 1, (v, c) -> v.clone().multiply(VectorVariable.toVector(c.getString(1))), AbstractVector.class),
                add("div", 1, (v, c) -> v.clone().divide(VectorVariable.toVector(c.getString(1))), AbstractVector.class),
                add("add", 1, (v, c) -> v.clone().add(VectorVariable.toVector(c.getString(1))), AbstractVector.class),
                add("sub", 1, (v, c) -> v.clone().subtract(VectorVariable.toVector(c.getString(1))), AbstractVector.class),
                add("rotate", 2, (v, c) -> v.clone().rotateAroundAxis(VectorVariable.toVector(c.getString(1)), c.getObject(2, PolymorphicPlaceholder::getDouble)), AbstractVector.class)
        ));

        // List
        registerMetaKeywords(List.class, Map.ofEntries(
                add("size", (v, c) -> v.size(), Integer.class),
                add("first", (v, c) -> (String) v.get(0), String.class),
                add("last", (v, c) -> (String) v.get(v.size()-1), String.class),
                add("reverse", (v, c) -> com.google.common.collect.Lists.reverse(v), List.class),
                add("sort", (v, c) -> v.stream().sorted().toList(), List.class),
                add("sortNum", (v, c) -> ((List<String>) v).stream().map(Double::parseDouble).sorted().toList(), List.class),
                add("shuffle", (v, c) -> {
                    // Shuffles the list it receives in place and returns that same list, so the
                    // stored order changes as well as the returned result.
                    Collections.shuffle(v);
                    return v;
                }, List.class),
                add("trim", (v, c) -> ((List<String>) v).stream().map(String::trim).toList(), List.class),
                add("get", 1, (v, c) -> (String) v.get(c.getInt(1)), String.class),
                add("join", 1, (v, c) -> String.join(c.getString(1), v), String.class),
                add("contains", 1, (v, c) -> v.contains(c.getString(1)), Boolean.class),
                add("maxNumber", (v, c) -> ((List<String>) v).stream().mapToDouble(Double::parseDouble).max().orElse(-1), Double.class),
                add("minNumber", (v, c) -> ((List<String>) v).stream().mapToDouble(Double::parseDouble).min().orElse(-1), Double.class),
                add("indexOf", 1, (v, c) -> v.indexOf(c.getString(1)), Integer.class),
                add("lastIndexOf", 1, (v, c) -> v.lastIndexOf(c.getString(1)), Integer.class),
                add("slice", 2, (v, c) -> v.subList(c.getInt(1), c.getInt(2)), List.class),
                add("sliceFrom", 1, (v, c) -> v.subList(c.getInt(1), v.size()), List.class),
                add("sliceTo", 1, (v, c) -> v.subList(0, c.getInt(1)), List.class),
                add("append", 1, (v, c) -> {
                    // Appends to the received list in place and returns it; prepend, insert and
                    // remove below work the same way.
                    v.add(c.getString(1));
                    return v;
                }, List.class),
                add("prepend", 1, (v, c) -> {
                    v.add(0, c.getString(1));
                    return v;
                }, List.class),
                add("insert", 2, (v, c) -> {
                    v.add(c.getInt(1), c.getString(2));
                    return v;
                }, List.class),
                add("remove", 1, (v, c) -> {
                    // getInt returns a primitive int, so this calls remove(int) and removes by
                    // position, not by matching value.
                    v.remove(c.getInt(1));
                    return v;
                }, List.class),
                add("default", (v, c) -> {
                    // The unmatched segment chooses the mode: Ints.tryParse returns null for a
                    // non-integer. "2" indexes the list with v.get(2), and any other text goes to
                    // ListVariable.getWithPipeDefault.
                    var ret = Ints.tryParse(c.getString(0));
                    if (ret == null) {
                        return ListVariable.getWithPipeDefault(v, c.getString(0));
                    } else {
                        return (String) v.get(ret);
                    }
                }, String.class)
        ));

        // Map
        registerMetaKeywords(Map.class, Map.ofEntries(
                add("size", (v, c) -> v.size(), Integer.class),
                add("keys", (v, c) -> new ArrayList<>(v.keySet()), List.class),
                add("values", (v, c) -> new ArrayList<>(v.values()), List.class),
                add("get", 1, (v, c) -> MapVariable.getWithPipeDefault(v, c.getString(1)), String.class),
                add("default", (v, c) -> MapVariable.getWithPipeDefault(v, c.getString(0)), String.class)
        ));

        // Instant
        registerMetaKeywords(Instant.class, Map.ofEntries(
                add("formatted", 1, (v, c) -> TimeVariable.getFormattedTime(v.toEpochMilli(), c.getString(1)), String.class),
                add("delta", 1, (v, c) -> TimeVariable.getTimeDelta(v, PlaceholderTime.of(c.getString(1)).get()), Long.class),
                add("duration", (v, c) -> TimeVariable.getFormattedDuration(v.toEpochMilli()), String.class)
        ));

        // ItemStack
        registerMetaKeywords(BukkitItemStack.class, Map.ofEntries(
                // Builders/Modifiers
                add("withType", 1, (v, c) -> {
                    // Material.valueOf throws for an unknown name; upper-casing lets
                    // "diamond_sword" match. Every with-builder below changes v and returns it for
                    // chaining.
                    v.type(Material.valueOf(c.getString(1).toUpperCase()));
                    return v;
                }, BukkitItemStack.class),
                add("withDurability", 1, (v, c) -> {
                    v.durability(c.getInt(1));
                    return v;
                }, BukkitItemStack.class),
                add("withMaxDurability", 1, (v, c) -> {
                    v.maxDurability(c.getInt(1));
                    return v;
                }, BukkitItemStack.class),
                add("withLore", 1, (v, c) -> {
                    // The lore argument is read as a list through getList rather than as a single
                    // string.
                    v.setLore(c.getObject(1, PolymorphicPlaceholder::getList));
                    return v;
                }, BukkitItemStack.class),
                add("withName", 1, (v, c) -> {
                    v.setName(c.getString(1));
                    return v;
                }, BukkitItemStack.class),
                add("withMythicType", 1, (v, c) -> {
                    v.mythicItemType(c.getString(1));
                    return v;
                }, BukkitItemStack.class),
                add("withEnchants", 1, (v, c) -> {
                    // The argument is parsed as a map string from enchantment name to level.
                    // Entries with a null name or level are dropped, and Integer.parseInt throws
                    // on a level that is not an integer.
                    var newEnchants = MapVariable.fromString(c.getString(1));
                    var actualMap = newEnchants.entrySet().stream()
                            .filter(e -> e.getKey() != null && e.getValue() != null)
                            .collect(Collectors.toMap(e -> Enchantment.getByName(e.getKey()), e -> Integer.parseInt(e.getValue())));
                    // Remove all existing enchantments before applying the new ones
                    v.editMeta(meta -> {
                        meta.getEnchants().keySet().forEach(meta::removeEnchant);
                    });
                    // New enchantments are applied only after the clearing edit has finished, so
                    // the result holds just the parsed set.
                    actualMap.forEach((e, l) -> v.enchant(e, l));
                    return v;
                }, BukkitItemStack.class),
                add("withCustomData", 3, (v, c) -> {
                    // Takes three arguments: namespace, key and value. The value is stored as a
                    // STRING in the item meta's persistent data container.
                    v.editMeta(meta -> {
                        var container = VariableUnstableUtils.getContainer(meta);
                        // The NamespacedKey constructor checks the namespace and key characters
                        // and throws on invalid ones.
                        var key = new NamespacedKey(c.getString(1), c.getString(2));
                        container.set(key, PersistentDataType.STRING, c.getString(3));
                    });
                    return v;
                }, BukkitItemStack.class),
                add("withAmount", 1, (v, c) -> v.amount(c.getInt(1)), BukkitItemStack.class),
                add("withUUID", 1, (v, c) -> v.UUID(UUID.fromString(c.getString(1))), BukkitItemStack.class),
                add("withTimestamp", 1, (v, c) -> v.timestamp(c.getInt(1)), BukkitItemStack.class),
                add("withCustomModelData", 1, (v, c) -> v.modelData(c.getInt(1)), BukkitItemStack.class),
                add("withModel", 2, (v, c) -> v.itemModel(new NamespacedKey(c.getString(1), c.getString(2))), BukkitItemStack.class),
                // Getters
                add("type", (v, c) -> v.getType().toString(), String.class),
                add("durability", (v, c) -> v.getDurability(), Integer.class),
                add("maxDurability", (v, c) -> v.getMaxDurability(), Integer.class),
                add("lore", (v, c) -> v.getItemMeta().getLore(), List.class),
                add("name", (v, c) -> v.getItemMeta().getDisplayName(), String.class),
                add("mythicType", (v, c) -> {
                    // Without meta, this returns the marker directly. When the type key is absent,
                    // container.get returns null, and executeMetadataExtraction also turns that
                    // into "UNDEFINED".
                    var meta = v.getItemMeta();
                    if (meta == null) {
                        return "UNDEFINED";
                    }
                    var container = VariableUnstableUtils.getContainer(meta);
                    return container.get(ItemKeys.TYPE, PersistentDataType.STRING);
                }, String.class),
                add("enchants", (v, c) -> {
                    // Builds a map of enchantment name to level string, so Map keywords such as
                    // get or keys can follow.
                    var enchantments = v.getItemStack().getEnchantments();
                    return enchantments.entrySet().stream()
                            .filter(e -> e.getKey() != null && e.getValue() != null)
                            .collect(Collectors.toMap(e -> e.getKey().getName(), e -> String.valueOf(e.getValue())));
                }, Map.class),
                add("getCustomData", 2, (v, c) -> {
                    // Reads the STRING stored under namespace:key; a missing entry returns null,
                    // which ends the chain as "UNDEFINED".
                    var meta = v.getItemMeta();
                    if (meta == null) {
                        return "UNDEFINED";
                    }
                    var container = VariableUnstableUtils.getContainer(meta);
                    var key = new NamespacedKey(c.getString(1), c.getString(2));
                    return container.get(key, PersistentDataType.STRING);
                }, String.class),
                add("customModelData", (v, c) -> v.getModelData(), Integer.class),
                add("model", (v, c) -> v.getItemModel().toString(), String.class),
                add("amount", (v, c) -> v.getAmount(), Integer.class)
        ));
    }

    // endregion ==========================================================================================================================================================================
    // region Core Logic
    // =====================================================================================================================================================

    private static String getCacheKey(String value, List<PolymorphicPlaceholder> metaKeywords, PlaceholderContext placeholderContext) {
        var sb = new StringBuilder(value);
        // With no segments left, such as "cache" as the last segment, the key is just the value
        // text.
        if (metaKeywords == null || metaKeywords.isEmpty()) {
            return sb.toString();
        }
        sb.append("@");
        for (int i = 0; i < metaKeywords.size(); i++) {
            // Segments are resolved with the current context, so placeholders that resolve
            // differently produce separate cache entries.
            sb.append(metaKeywords.get(i).getString(placeholderContext));
            if (i < metaKeywords.size() - 1) {
                sb.append(".");
            }
        }
        return sb.toString();
    }

    private static <T> String processCacheOperation(T value, Class<T> type, ExtractionContext context) {
        // The class name is prefixed so equal toString output from different types does not
        // collide.
        var cacheKey = getCacheKey(type.getName() + ":" + value.toString(), context.getRemainingKeys(), context.placeholderContext);
        // The remaining chain runs only on a cache miss, so its side effects, such as list appends
        // or item edits, happen only then. The cached result is stored and returned as a string.
        return metaKeywordsCache.computeIfAbsent(cacheKey, v -> String.valueOf(processMetaKeywords(value, type, context)));
    }

    public static String resolveMetaKeywords(ExtractionContext context) {
        // The variable's value class picks the first table; later steps use each definition's
        // declared returnType.
        var ret = processMetaKeywords(context.variable.getValueClone(), context.variable.getValueClass(), context);
        // String.valueOf also turns the marker strings returned along the way into the final
        // result.
        return String.valueOf(ret);
    }

    public static <T> Object processMetaKeywords(T value, Class<T> type, ExtractionContext context) {
        // Lower-cased to match the lower-cased registry keys, so keyword matching ignores case.
        var keyToMatch = context.getString(0).toLowerCase();

        // "cache" is checked before any table lookup, so it can appear at any position and
        // memoizes everything after it.
        if (keyToMatch.equals("cache")) {
            return processCacheOperation(value, type, context.shift(1));
        }
        // Exact-class lookup: a value whose declared class has no table uses the Object.class
        // table instead.
        final Map<String, MetaKeywordsDefinition<?, ?>> extractorMap = metaKeywordsRegistry.getOrDefault(type, metaKeywordsRegistry.get(Object.class));

        // First, try to find a definition specific to the actual class (e.g., String)
        @SuppressWarnings("unchecked")
        final MetaKeywordsDefinition<T, ?> specificDefinition = (MetaKeywordsDefinition<T, ?>) extractorMap.get(keyToMatch);

        // A specific keyword always wins over "default", so a List segment "size" is never treated
        // as a key for "default".
        if (specificDefinition != null) {
            return executeMetadataExtraction(specificDefinition, value, context);
        }

        // If no specific definition is found, fall back to the "default" definition of the same map
        @SuppressWarnings("unchecked")
        final MetaKeywordsDefinition<T, ?> defaultDefinitionForSpecificType = (MetaKeywordsDefinition<T, ?>) extractorMap.get("default");

        // "default" runs with the cursor still on the unmatched segment, which it reads at offset
        // 0 as its argument; its requiredSegments of 1 then consumes that segment.
        if (defaultDefinitionForSpecificType != null) {
            return executeMetadataExtraction(defaultDefinitionForSpecificType, value, context);
        }

        // If neither a specific definition nor a default one for the class is found
        return "NO_MATCHING_METADATA";
    }

    private static <T, K> Object executeMetadataExtraction(MetaKeywordsDefinition<T, K> definition, T value, ExtractionContext context) {
        // For example, "replace" needs 3 segments, so keys [replace, a] (length 2) stop here
        // without running the extractor.
        if (definition.requiredSegments() > context.length()) {
            return "NOT_ENOUGH_KEYS_IN_VARIABLE_METADATA";
        }
        var extracted = definition.extractor().extract(value, context);
        // A null result ends the whole chain, and any remaining segments are skipped.
        if (extracted == null) {
            return "UNDEFINED";
        }
        // With keys [add, 5, abs] on Integer 3: add needs 2 of 3, gives 8, shifts to abs, and abs
        // then needs 1 of 1 and reaches the final conversion.
        if (definition.requiredSegments() < context.length()) {
            return processMetaKeywords(extracted, definition.returnType, context.shift(definition.requiredSegments()));
        }
        // Since this is the last metadata keyword, we convert to string
        @SuppressWarnings("unchecked")
        var finalConversion = (VariableUtils.VariableToStringFactory<K>) VariableUtils.variableInfoByValueClass.get(definition.returnType).toStringFunction();
        // Relies on returnType having an entry in VariableUtils.variableInfoByValueClass, since
        // its toString factory formats the final result.
        return finalConversion.convert(extracted);
    }

    // endregion ==========================================================================================================================================================================

}
