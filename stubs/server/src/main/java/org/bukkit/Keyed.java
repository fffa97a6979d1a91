// Stand-in for the server API (org.bukkit.Keyed): something named by a NamespacedKey.
package org.bukkit;

public interface Keyed extends net.kyori.adventure.key.Keyed {

    NamespacedKey getKey();

    @Override
    default net.kyori.adventure.key.Key key() {
        return getKey();
    }
}
