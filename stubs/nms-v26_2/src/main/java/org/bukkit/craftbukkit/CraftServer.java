// Stand-in of the server's internals (v26_2).
package org.bukkit.craftbukkit;

public abstract class CraftServer implements org.bukkit.Server {
}
