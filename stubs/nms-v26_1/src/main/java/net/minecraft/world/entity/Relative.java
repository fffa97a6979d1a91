// Stand-in of the server's internals (v26_1).
package net.minecraft.world.entity;

/**
 * No constants here, unlike the server's enum.
 */
public enum Relative {
}
