// Stand-in of the server's internals (v1_21_R3).
package org.bukkit.craftbukkit.v1_21_R3;

public class CraftServer {
}
