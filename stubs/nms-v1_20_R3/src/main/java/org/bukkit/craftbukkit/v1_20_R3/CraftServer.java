// Stand-in of the server's internals (v1_20_R3).
package org.bukkit.craftbukkit.v1_20_R3;

import org.bukkit.Server;

/**
 * Abstract in this stub; the server's CraftServer is a final class.
 */
public abstract class CraftServer implements Server {
}
