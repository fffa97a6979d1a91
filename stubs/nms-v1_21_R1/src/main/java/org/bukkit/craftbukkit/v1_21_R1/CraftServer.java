// Stand-in of the server's internals (v1_21_R1).
package org.bukkit.craftbukkit.v1_21_R1;

public class CraftServer {
}
