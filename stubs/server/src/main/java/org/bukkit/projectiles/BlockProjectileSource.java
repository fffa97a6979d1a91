// Stand-in for the server API (org.bukkit.projectiles.BlockProjectileSource): a block that shoots projectiles.
package org.bukkit.projectiles;

import org.bukkit.block.Block;

public interface BlockProjectileSource extends ProjectileSource {

    Block getBlock();
}
