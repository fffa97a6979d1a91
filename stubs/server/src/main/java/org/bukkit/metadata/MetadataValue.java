// Stand-in for the server API (org.bukkit.metadata.MetadataValue): a value a plugin attached to something.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {

    Object value();

    /**
     * A numeric string such as "5" gives 0 in these stub methods, whereas Bukkit's
     * MetadataValueAdapter parses it and gives 5.
     */
    default int asInt() { Object v = value(); return v instanceof Number ? ((Number) v).intValue() : 0; }
    default float asFloat() { Object v = value(); return v instanceof Number ? ((Number) v).floatValue() : 0; }
    default double asDouble() { Object v = value(); return v instanceof Number ? ((Number) v).doubleValue() : 0; }
    default long asLong() { Object v = value(); return v instanceof Number ? ((Number) v).longValue() : 0; }
    default short asShort() { Object v = value(); return v instanceof Number ? ((Number) v).shortValue() : 0; }
    default byte asByte() { Object v = value(); return v instanceof Number ? ((Number) v).byteValue() : 0; }

    default boolean asBoolean() {
        Object v = value();
        return v instanceof Boolean ? (Boolean) v : v instanceof Number ? ((Number) v).intValue() != 0 : v instanceof String && Boolean.parseBoolean((String) v);
    }

    default String asString() {
        Object v = value();
        return v == null ? "" : v.toString();
    }

    Plugin getOwningPlugin();

    void invalidate();
}
