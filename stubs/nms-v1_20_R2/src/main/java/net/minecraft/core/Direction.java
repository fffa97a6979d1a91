// Stand-in of the server's internals (v1_20_R2).
package net.minecraft.core;

/**
 * Has no constants here; the server enum has six directions.
 */
public enum Direction {
}
