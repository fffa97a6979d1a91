// Stand-in of the server's internals (v26_1).
package org.spigotmc;

public class SpigotWorldConfig {
    public int mobSpawnRange;
}
