// Stand-in for the server API (org.bukkit.block.Dispenser): a dispenser's state.
package org.bukkit.block;

import org.bukkit.loot.Lootable;
import org.bukkit.projectiles.BlockProjectileSource;

public interface Dispenser extends Container, Lootable {

    BlockProjectileSource getBlockProjectileSource();

    boolean dispense();
}
