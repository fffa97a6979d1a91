// Stand-in for the server API (BlockData): a block state that is only its material.
package io.lumine.stub.server;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class StubBlockData implements BlockData {

    private final Material material;

    public StubBlockData(Material material) {
        this.material = material;
    }

    /** Parses "minecraft:stone" or "stone[...]" (the properties are ignored). */
    public static StubBlockData parse(String data) {
        String name = data.contains("[") ? data.substring(0, data.indexOf('[')) : data;
        Material material = Material.matchMaterial(name.trim());
        if (material == null || !material.isBlock()) {
            throw new IllegalArgumentException("Could not parse data: " + data);
        }
        return new StubBlockData(material);
    }

    @Override
    public Material getMaterial() {
        return material;
    }

    @Override
    public String getAsString() {
        return material.getKey().toString();
    }

    @Override
    public boolean matches(BlockData data) {
        // Only the material is compared, while the server also requires the properties set on this
        // data to match.
        return data != null && data.getMaterial() == material;
    }

    @Override
    public StubBlockData clone() {
        return new StubBlockData(material);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof StubBlockData && ((StubBlockData) obj).material == material;
    }

    @Override
    public int hashCode() {
        return material.hashCode();
    }

    @Override
    public String toString() {
        return "BlockData{" + getAsString() + "}";
    }
}
