/*
 * Holds a thread-safe map of string keys to string values, built either from text like "a=1;b=2"
 * or by copying an existing map. The static parse and toString methods convert between that text
 * and a map. Addition merges parsed pairs into the map, and subtraction removes a comma-separated
 * list of keys. Equality and contains-all each parse their argument and compare it with the stored
 * map. The static variableInfo registers the factory methods that build instances from
 * placeholders or plain objects.
 */
package io.lumine.mythic.core.skills.variables.types;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.VariableInfo;
import io.lumine.mythic.core.skills.variables.VariableType;
import io.lumine.mythic.core.skills.variables.interfaces.ContainingVariable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Only the map contents count for equals and hashCode, so two variables with different expiration
 * times but the same entries are equal.
 */
@EqualsAndHashCode(of = "value")
public class MapVariable extends Variable implements ContainingVariable {

    @Getter
    final Map<String, String> value = new ConcurrentHashMap<>();
    public static final VariableInfo<Map> variableInfo = VariableInfo.<Map>builder()
            .clazz(MapVariable.class)
            .type(VariableType.MAP)
            .typeName("Map")
            .valueClass(Map.class)
            .defaultValue(PolymorphicPlaceholder.of(""))
            .objectConstructor(MapVariable::ofObject)
            .polymorphicConstructor(MapVariable::of)
            .build();

    @Override
    public VariableInfo<Map> getVariableInfo() {
        return variableInfo;
    }

    public static MapVariable of(PolymorphicPlaceholder data, PlaceholderContext context, long expirationTime) {
        return new MapVariable(data.getString(context), expirationTime);
    }

    /**
     * Entries come out in the map's iteration order, with no escaping, so a key or value
     * containing "=" or ";" does not split back the same way when passed to parse.
     */
    public static String toString(Map<String, String> data) {
        return data.entrySet().stream()
                .map(e -> e.getKey() + "=" + e.getValue())
                .collect( Collectors.joining( ";" ) );
    };

    public static Map<String, String> fromString(String data) {
        return MapVariable.parse(data);
    }

    public static MapVariable ofObject(Object o, Long expirationTime) {
        // A Map argument is copied entry by entry; anything else goes through String.valueOf and
        // parse, so a null object becomes "null", which has no "=" and yields an empty map.
        if(o instanceof Map map) return new MapVariable(map, expirationTime);
        return new MapVariable(String.valueOf(o), expirationTime);
    }

    public MapVariable(String value) {
        build(value);
    }

    public MapVariable(String value, long expirationTime) {
        super(expirationTime);
        build(value);
    }

    public MapVariable(Map<String, String> value, long expirationTime) {
        super(expirationTime);
        // A null map fails here; the backing ConcurrentHashMap also rejects null keys or values
        // inside the map when putAll copies them.
        Preconditions.checkNotNull(value);
        this.value.putAll(value);
    }

    private void build(String value) {
        Preconditions.checkNotNull(value);
        this.value.putAll(MapVariable.fromString(value));
    }

     public void put(String key, String value) {
        // The key is trimmed so that it matches keys stored by parse, which trims keys; the value
        // is stored untouched.
        this.value.put(key.trim(), value);
     }

    public void put(String rawData) {
        this.value.putAll(MapVariable.parse(rawData));
    }

    public void remove(String key) {
        // Several keys can be removed at once: "a, b" removes "a" and "b" because each piece is
        // trimmed before removal.
        String[] split = key.split(",");
        for (String s : split) {
            value.remove(s.trim());
        }
    }

    public String get(String key) {
        // A missing key yields the literal marker "UNDEFINED" rather than null.
        return value.getOrDefault(key, "UNDEFINED");
    }

    public String get(String key, String defaultValue) {
        return value.getOrDefault(key, defaultValue);
    }

    // Accepts "key|default" to fall back to the given default when the key is missing
    public static String getWithPipeDefault(Map<String, String> map, String key) {
        // For example, "hp|10" looks up "hp" and returns "10" if it is absent, and "a|b|c" uses
        // "b" as the default. "hp|" splits to a single element because split drops trailing empty
        // strings, so it falls through to a plain lookup of "hp|".
        if (key.contains("|")) {
            String[] split = key.split("\\|");
            if (split.length > 1) {
                key = split[0];
                String defValue = split[1];
                return map.getOrDefault(key, defValue);
            }
        }
        return map.get(key);
    }

    public int size() {
        return this.value.size();
    }

    public boolean containsKey(String key) {
        return this.value.containsKey(key);
    }

    public String getKeys() {
        return ListVariable.toString(this.value.keySet());
    }

    public String getValues() {
        return ListVariable.toString(this.value.values());
    }

    public static Map<String, String> parse(String value) {
        // A plain HashMap is enough here because the result is local until it is copied into the
        // concurrent map.
        Map<String, String> ret = new HashMap<>();
        String[] segments = value.split(";");
        for (String segment : segments) {
            // Only segments that split into exactly two parts are kept. For "a=1; b =2;c;d=1=2"
            // the result is {a=1, b=2}: the key " b " is trimmed, while "c" and "d=1=2" are
            // dropped. Values keep their spaces. An empty string yields an empty map.
            String[] split = segment.split("=");
            if (split.length == 2) ret.put(split[0].trim(), split[1]);
        }
        return ret;
    }

    @Override
    public String toString() {
        return toString(value);
    }

    @Override
    public Map<String, String> get() {
        return value;
    }

    @Override
    public Map<String, String> getValueClone() {
        // Returns a separate HashMap, so changes to the copy leave the variable untouched, unlike
        // get(), which returns the live map.
        return Maps.newHashMap(value);
    }

    @Override
    public boolean executeAddition(PolymorphicPlaceholder data, PlaceholderContext context) {
        // Parsed pairs overwrite existing keys with the same name.
        this.put(data.getString(context));
        return true;
    }

    @Override
    public boolean executeSubtraction(PolymorphicPlaceholder data, PlaceholderContext context) {
        this.remove(data.getString(context));
        return true;
    }

    @Override
    public boolean checkEquality(PolymorphicPlaceholder data, PlaceholderContext context) {
        Map<String, String> newMap = MapVariable.parse(data.getString(context));
        // Values are compared exactly and without trimming, so "a= 1" is not equal to a stored
        // "a=1".
        return value.equals(newMap);
    }

    @Override
    public boolean checkContainsAll(PolymorphicPlaceholder data, PlaceholderContext context) {
        Map<String, String> newMap = MapVariable.parse(data.getString(context));
        // Only keys are checked and values are ignored, so "a=9" passes when "a" is stored with
        // any value.
        for (String newKey : newMap.keySet()) if (!this.value.containsKey(newKey)) return false;
        return true;
    }
}
