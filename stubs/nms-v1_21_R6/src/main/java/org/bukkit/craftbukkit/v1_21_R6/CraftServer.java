// Stand-in of the server's internals (v1_21_R6).
package org.bukkit.craftbukkit.v1_21_R6;

import org.bukkit.Server;

public abstract class CraftServer implements Server {
}
