// Stand-in for the server API (io.papermc.paper.registry.RegistryAccess): the way to a registry by its key.
package io.papermc.paper.registry;

import org.bukkit.Keyed;
import org.bukkit.Registry;

public interface RegistryAccess {

    RegistryAccess ACCESS = new RegistryAccess() {
        @Override
        public <T extends Keyed> Registry<T> getRegistry(RegistryKey<T> key) {
            return key.registry();
        }
    };

    static RegistryAccess registryAccess() {
        return ACCESS;
    }

    <T extends Keyed> Registry<T> getRegistry(RegistryKey<T> key);
}
