// Stand-in of the server's internals (v1_20_R4).
package org.bukkit.craftbukkit.v1_20_R4;

import org.bukkit.World;

public abstract class CraftWorld implements World {
}
