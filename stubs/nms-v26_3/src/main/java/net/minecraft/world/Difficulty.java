// Stand-in of the server's internals (v26_3).
package net.minecraft.world;

/**
 * No constants here, unlike the server's four difficulties.
 */
public enum Difficulty {
}
