// Stand-in of the server's internals (v1_21_R5).
package org.bukkit.craftbukkit.v1_21_R5;

public abstract class CraftServer implements org.bukkit.Server {
}
