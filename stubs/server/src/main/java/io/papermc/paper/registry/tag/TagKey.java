// Stand-in for the server API (io.papermc.paper.registry.tag.TagKey): the key of a tag in one registry.
package io.papermc.paper.registry.tag;

import org.bukkit.Keyed;

import io.papermc.paper.registry.RegistryKey;
import net.kyori.adventure.key.Key;

public record TagKey<T extends Keyed>(RegistryKey<T> registryKey, Key key) {

    public static <T extends Keyed> TagKey<T> create(RegistryKey<T> registryKey, Key key) {
        return new TagKey<>(registryKey, key);
    }
}
