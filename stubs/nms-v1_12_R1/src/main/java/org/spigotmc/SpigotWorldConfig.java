// Stand-in of the server's internals (v1_12_R1).
package org.spigotmc;

public class SpigotWorldConfig {
    public int mobSpawnRange;
}
