// Stand-in for MMOItems' API: net.Indyuce.mmoitems.api.util.MushroomState, the block (a mushroom block with some
// faces set) that shows a custom block.
package net.Indyuce.mmoitems.api.util;

import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class MushroomState {

    private final Material material;
    private final boolean up, down, west, east, south, north;

    public MushroomState(Material material, boolean up, boolean down, boolean west, boolean east, boolean south, boolean north) {
        this.material = material;
        this.up = up;
        this.down = down;
        this.west = west;
        this.east = east;
        this.south = south;
        this.north = north;
    }

    public Material getType() {
        return material;
    }

    public BlockData getBlockData() {
        return Bukkit.createBlockData("minecraft:" + material.name().toLowerCase(Locale.ROOT)
                + "[up=" + up + ",down=" + down + ",west=" + west + ",east=" + east + ",south=" + south + ",north=" + north + "]");
    }

    public boolean matches(BlockData data) {
        return data != null && getBlockData().matches(data);
    }
}
