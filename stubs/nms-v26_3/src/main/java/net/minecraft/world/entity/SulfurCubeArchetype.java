// Stand-in of the server's internals (v26_3).
package net.minecraft.world.entity;

import java.util.List;
import net.minecraft.world.item.Item;

public class SulfurCubeArchetype {
    public List<Item> items() { return null; }
}
