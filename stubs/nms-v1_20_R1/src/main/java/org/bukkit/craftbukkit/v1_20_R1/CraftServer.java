// Stand-in of the server's internals (v1_20_R1).
package org.bukkit.craftbukkit.v1_20_R1;

import org.bukkit.Server;

public abstract class CraftServer implements Server {
}
