// Stand-in for the server API (org.bukkit.structure.Structure): a saved piece of a world that can be placed.
package org.bukkit.structure;

import org.bukkit.util.BlockVector;

public interface Structure {

    BlockVector getSize();
}
