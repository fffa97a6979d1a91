// Stand-in for the server API (org.bukkit.NamespacedKey): a "namespace:key" name.
package org.bukkit;

import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey implements net.kyori.adventure.key.Key {

    public static final String MINECRAFT = "minecraft";
    public static final String BUKKIT = "bukkit";

    private static final Pattern VALID_NAMESPACE = Pattern.compile("[a-z0-9._-]+");
    private static final Pattern VALID_KEY = Pattern.compile("[a-z0-9/._-]+");

    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        if (namespace == null || !VALID_NAMESPACE.matcher(namespace).matches()) {
            throw new IllegalArgumentException("Invalid namespace. Must be [a-z0-9._-]: " + namespace);
        }
        if (key == null || !VALID_KEY.matcher(key).matches()) {
            throw new IllegalArgumentException("Invalid key. Must be [a-z0-9/._-]: " + key);
        }
        this.namespace = namespace;
        this.key = key;
    }

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }

    public String getNamespace() {
        return namespace;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String namespace() {
        return namespace;
    }

    @Override
    public String value() {
        return key;
    }

    @Override
    public String asString() {
        return namespace + ":" + key;
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    public static NamespacedKey fromString(String string, Plugin defaultNamespace) {
        // A null or empty string gives null in this stub, whereas Bukkit throws
        // IllegalArgumentException for it before parsing.
        if (string == null || string.isEmpty()) {
            return null;
        }
        String[] parts = string.split(":", 3);
        if (parts.length > 2) {
            return null;
        }
        String key = parts.length == 2 ? parts[1] : parts[0];
        if (key.isEmpty() || !VALID_KEY.matcher(key).matches()) {
            return null;
        }
        if (parts.length == 1) {
            return defaultNamespace != null ? new NamespacedKey(defaultNamespace, key) : minecraft(key);
        }
        String namespace = parts[0];
        if (namespace.isEmpty()) {
            return defaultNamespace != null ? new NamespacedKey(defaultNamespace, key) : minecraft(key);
        }
        if (!VALID_NAMESPACE.matcher(namespace).matches()) {
            return null;
        }
        return new NamespacedKey(namespace, key);
    }

    public static NamespacedKey fromKey(net.kyori.adventure.key.Key key) {
        return key instanceof NamespacedKey ? (NamespacedKey) key : new NamespacedKey(key.namespace(), key.value());
    }

    public static NamespacedKey fromString(String key) {
        return fromString(key, null);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof NamespacedKey)) {
            return false;
        }
        NamespacedKey other = (NamespacedKey) obj;
        return namespace.equals(other.namespace) && key.equals(other.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, key);
    }

    @Override
    public String toString() {
        return asString();
    }
}
