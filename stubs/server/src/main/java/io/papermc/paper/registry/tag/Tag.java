// Stand-in for the server API (io.papermc.paper.registry.tag.Tag): a named set of keys in one registry.
package io.papermc.paper.registry.tag;

import org.bukkit.Keyed;

import io.papermc.paper.registry.set.RegistryKeySet;

public interface Tag<T extends Keyed> extends RegistryKeySet<T> {

    TagKey<T> tagKey();
}
