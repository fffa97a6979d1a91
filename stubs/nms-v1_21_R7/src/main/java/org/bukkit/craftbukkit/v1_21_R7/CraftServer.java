// Stand-in of the server's internals (v1_21_R7).
package org.bukkit.craftbukkit.v1_21_R7;

import org.bukkit.Server;

public abstract class CraftServer implements Server {
}
