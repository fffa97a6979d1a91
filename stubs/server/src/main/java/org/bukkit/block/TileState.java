// Stand-in for the server API (org.bukkit.block.TileState): a block state with data of its own.
package org.bukkit.block;

import org.bukkit.persistence.PersistentDataHolder;

public interface TileState extends BlockState, PersistentDataHolder {
}
