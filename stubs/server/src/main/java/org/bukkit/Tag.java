// Stand-in for the server API (org.bukkit.Tag): a named set of keyed values (block and item tags).
package org.bukkit;

import java.util.Set;

import io.lumine.stub.server.StubTag;

public interface Tag<T extends Keyed> extends Keyed {

    String REGISTRY_BLOCKS = "blocks";
    String REGISTRY_ITEMS = "items";
    String REGISTRY_FLUIDS = "fluids";
    String REGISTRY_ENTITY_TYPES = "entity_types";

    /**
     * Filled by StubTag.materials here, not looked up from the server through Bukkit.getTag as
     * Bukkit's tag constants are.
     */
    Tag<Material> ITEMS_HARNESSES = StubTag.materials(REGISTRY_ITEMS, "harnesses");
    Tag<Material> LOGS = StubTag.materials(REGISTRY_BLOCKS, "logs");
    Tag<Material> PLANKS = StubTag.materials(REGISTRY_BLOCKS, "planks");
    Tag<Material> WOOL = StubTag.materials(REGISTRY_BLOCKS, "wool");
    Tag<Material> LEAVES = StubTag.materials(REGISTRY_BLOCKS, "leaves");
    Tag<Material> SLABS = StubTag.materials(REGISTRY_BLOCKS, "slabs");
    Tag<Material> STAIRS = StubTag.materials(REGISTRY_BLOCKS, "stairs");
    Tag<Material> DOORS = StubTag.materials(REGISTRY_BLOCKS, "doors");
    Tag<Material> BEDS = StubTag.materials(REGISTRY_BLOCKS, "beds");
    Tag<Material> SIGNS = StubTag.materials(REGISTRY_BLOCKS, "signs");

    boolean isTagged(T item);

    Set<T> getValues();
}
