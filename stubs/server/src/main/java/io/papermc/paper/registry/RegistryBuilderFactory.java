// Stand-in for the server API (io.papermc.paper.registry.RegistryBuilderFactory): hands out a fresh builder for a registry value.
package io.papermc.paper.registry;

public interface RegistryBuilderFactory<T, B> {

    B empty();
}
