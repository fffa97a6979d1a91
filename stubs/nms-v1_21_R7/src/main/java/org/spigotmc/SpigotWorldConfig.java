// Stand-in of the server's internals (v1_21_R7).
package org.spigotmc;

public class SpigotWorldConfig {
    /**
     * Stays 0 here; Spigot loads it from world config.
     */
    public int mobSpawnRange;
}
