// Stand-in of the server's internals (v1_21_R1).
package org.bukkit.craftbukkit.v1_21_R1;

public abstract class CraftServer implements org.bukkit.Server {
}
