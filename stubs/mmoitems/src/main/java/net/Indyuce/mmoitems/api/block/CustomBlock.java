// Stand-in for MMOItems' API: net.Indyuce.mmoitems.api.block.CustomBlock, a custom block by numeric id and the
// block state that shows it.
package net.Indyuce.mmoitems.api.block;

import net.Indyuce.mmoitems.api.util.MushroomState;

public class CustomBlock {

    private final int id;
    private final MushroomState state;

    public CustomBlock(int id, MushroomState state) {
        this.id = id;
        this.state = state;
    }

    public int getId() {
        return id;
    }

    public MushroomState getState() {
        return state;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CustomBlock other && other.id == id;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(id);
    }
}
