// Stand-in for the server API (org.bukkit.block.BlockType): the block form of a material.
package org.bukkit.block;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.data.BlockData;

public interface BlockType extends Keyed {

    /**
     * Every material gets a type here, items too, whereas Bukkit's Material.asBlockType gives null
     * for a material that is not a block.
     */
    static BlockType of(Material material) {
        return Holder.TYPES.computeIfAbsent(material, m -> new BlockType() {
            @Override
            public NamespacedKey getKey() {
                return m.getKey();
            }

            @Override
            public Material asMaterial() {
                return m;
            }

            @Override
            public String toString() {
                return m.getKey().asString();
            }
        });
    }

    Material asMaterial();

    default BlockData createBlockData() {
        return asMaterial().createBlockData();
    }

    default boolean isSolid() {
        return asMaterial().isSolid();
    }

    final class Holder {
        private static final Map<Material, BlockType> TYPES = new ConcurrentHashMap<>();

        private Holder() {
        }
    }
}
