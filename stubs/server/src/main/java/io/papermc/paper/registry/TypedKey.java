// Stand-in for the server API (io.papermc.paper.registry.TypedKey): a key of a value in a given registry.
package io.papermc.paper.registry;

import org.bukkit.Keyed;

import net.kyori.adventure.key.Key;

public record TypedKey<T extends Keyed>(RegistryKey<T> registryKey, Key key) {

    public static <T extends Keyed> TypedKey<T> create(RegistryKey<T> registryKey, Key key) {
        return new TypedKey<>(registryKey, key);
    }
}
