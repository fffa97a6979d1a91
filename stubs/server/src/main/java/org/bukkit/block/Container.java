// Stand-in for the server API (org.bukkit.block.Container): a block that holds an inventory.
package org.bukkit.block;

import org.bukkit.Nameable;
import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.Inventory;

public interface Container extends TileState, BlockInventoryHolder, Nameable {

    @Override
    Inventory getInventory();

    Inventory getSnapshotInventory();
}
